package com.galmeren.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.provider.EmailContent;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The outgoing (SMTP) server of an account: server, port, security, login. Next returns the
 * account with its sender URI set.
 */
public class AccountSetupOutgoing extends Activity implements View.OnClickListener {
    private static final String[] SECURITY_LABELS = new String[] {"None", "SSL/TLS"};
    private static final String[] SECURITY_SCHEMES = new String[] {"smtp", "smtp+ssl+"};
    private static final int[] SECURITY_PORTS = new int[] {587, 465};

    private EmailContent.Account mAccount;
    private EditText mServerView;
    private EditText mPortView;
    private EditText mUsernameView;
    private EditText mPasswordView;
    private CheckBox mRequireLoginView;
    private Spinner mSecurityView;
    private Button mNextButton;

    public static void actionOutgoingSettings(Activity fromActivity, EmailContent.Account account, int requestCode) {
        Intent intent = new Intent(fromActivity, AccountSetupOutgoing.class);
        intent.putExtra(AccountSetupCheckSettings.EXTRA_ACCOUNT, account);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_account_setup_outgoing);
        mServerView = (EditText) findViewById(R.id.email_outgoing_server);
        mPortView = (EditText) findViewById(R.id.email_outgoing_port);
        mUsernameView = (EditText) findViewById(R.id.email_outgoing_username);
        mPasswordView = (EditText) findViewById(R.id.email_outgoing_password);
        mRequireLoginView = (CheckBox) findViewById(R.id.email_outgoing_require_login);
        mSecurityView = (Spinner) findViewById(R.id.email_outgoing_security);
        mNextButton = (Button) findViewById(R.id.email_outgoing_next);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, SECURITY_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSecurityView.setAdapter(adapter);
        mAccount = (EmailContent.Account) getIntent().getParcelableExtra(AccountSetupCheckSettings.EXTRA_ACCOUNT);
        String email = mAccount.emailAddress == null ? "" : mAccount.emailAddress;
        String senderUri = mAccount.getSenderUri(this);
        mSecurityView.setSelection(mAccount.useSsl ? 1 : 0);
        if (senderUri != null) {
            try {
                URI uri = new URI(senderUri);
                String userInfo = uri.getUserInfo();
                mServerView.setText(uri.getHost());
                mPortView.setText(Integer.toString(uri.getPort()));
                mSecurityView.setSelection(uri.getScheme().contains("+ssl") ? 1 : 0);
                mRequireLoginView.setChecked(userInfo != null);
                if (userInfo != null) {
                    int colon = userInfo.indexOf(':');
                    mUsernameView.setText(colon >= 0 ? userInfo.substring(0, colon) : userInfo);
                    mPasswordView.setText(colon >= 0 ? userInfo.substring(colon + 1) : "");
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            mServerView.setText("smtp." + email.substring(email.indexOf('@') + 1));
            mPortView.setText(Integer.toString(SECURITY_PORTS[mSecurityView.getSelectedItemPosition()]));
            mRequireLoginView.setChecked(true);
            mUsernameView.setText(email);
            try {
                String userInfo = new URI(mAccount.getStoreUri(this)).getUserInfo();
                mPasswordView.setText(userInfo != null && userInfo.indexOf(':') >= 0
                        ? userInfo.substring(userInfo.indexOf(':') + 1) : "");
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // no incoming server yet
            }
        }
        FieldValidationWatcher watcher = new FieldValidationWatcher(this);
        mServerView.addTextChangedListener(watcher);
        mPortView.addTextChangedListener(watcher);
        mUsernameView.addTextChangedListener(watcher);
        mRequireLoginView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                validateFields();
            }
        });
        mSecurityView.setOnItemSelectedListener(new SecurityTypeListener(this));
        mNextButton.setOnClickListener(this);
        validateFields();
    }

    /**
     * Next is enabled only with a server, a numeric port and, when login is required, a user name.
     */
    void validateFields() {
        boolean valid = mServerView.getText().toString().trim().length() > 0
                && mPortView.getText().toString().trim().matches("[0-9]+")
                && (!mRequireLoginView.isChecked() || mUsernameView.getText().toString().trim().length() > 0);
        mNextButton.setEnabled(valid);
    }

    void updatePortFromSecurityType() {
        mPortView.setText(Integer.toString(SECURITY_PORTS[mSecurityView.getSelectedItemPosition()]));
    }

    @Override
    public void onClick(View v) {
        String userInfo = mRequireLoginView.isChecked()
                ? mUsernameView.getText().toString().trim() + ":" + mPasswordView.getText().toString()
                : null;
        try {
            URI uri = new URI(SECURITY_SCHEMES[mSecurityView.getSelectedItemPosition()], userInfo,
                    mServerView.getText().toString().trim(),
                    Integer.parseInt(mPortView.getText().toString().trim()), null, null, null);
            mAccount.setSenderUri(this, uri.toString());
            Intent data = new Intent();
            data.putExtra(AccountSetupCheckSettings.EXTRA_ACCOUNT, mAccount);
            setResult(RESULT_OK, data);
            finish();
        } catch (URISyntaxException e) {
            mServerView.setError(e.getReason());
        }
    }
}
