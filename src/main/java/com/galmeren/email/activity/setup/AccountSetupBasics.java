/*
 * Collects the address and password of a new IMAP/POP account, or the incoming server of a saved
 * one. Opened with an EXTRA_EDIT_ACCOUNT account, it shows the manual fields filled from that
 * account's store URI and returns the changed account to the caller. For a new account, mAccount
 * is created on the manual Next and replaced by AccountSetupOutgoing's result. It is saved only
 * after AccountSetupCheckSettings returns OK. mDestroyed and cancelAllTasks end the automatic
 * search when the screen goes.
 */
package com.galmeren.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.MailCleaner;
import com.galmeren.email.provider.EmailContent;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * First screen of an IMAP/POP account: address and password. Next tries the usual servers of the
 * address's domain (AccountAutoSetupTask); when none answers, or on Manual setup, the incoming
 * server is entered by hand and the outgoing one on AccountSetupOutgoing. The settings are then
 * checked (AccountSetupCheckSettings) and the account saved.
 */
public class AccountSetupBasics extends Activity implements View.OnClickListener {
    /**
     * When the intent carries an account under this extra, the screen runs in edit mode.
     */
    private static final String EXTRA_EDIT_ACCOUNT = "editAccount";
    private static final int REQUEST_CHECK = 1;
    private static final int REQUEST_OUTGOING = 2;

    EmailContent.Account mAccount;
    /**
     * Name of the existing account, read by both onCreateDialog and onPrepareDialog for dialog 2.
     */
    String mDuplicateAccountName;
    /**
     * Built on the activity's thread, so runnables posted by showErrorDialog run there.
     */
    final Handler mHandler = new Handler();
    /**
     * volatile, so threads other than the activity's see the value set in onDestroy.
     */
    volatile boolean mDestroyed;
    /**
     * Once true, Next builds a URI from the manual fields instead of starting the automatic
     * search.
     */
    private boolean mManual;
    private boolean mEditing;
    private AccountAutoSetupTask mAutoSetupTask;

    private EditText mEmailView;
    private EditText mPasswordView;
    private View mManualGroup;
    private RadioButton mImapView;
    private EditText mServerView;
    private EditText mPortView;
    private CheckBox mSslView;

    public static void actionNewAccount(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, AccountSetupBasics.class));
    }

    public static void actionNewAccount(Activity fromActivity, int requestCode) {
        fromActivity.startActivityForResult(new Intent(fromActivity, AccountSetupBasics.class), requestCode);
    }

    /**
     * Opens the incoming server fields of a saved account; the changed account comes back as the
     * result.
     */
    public static void actionEditIncomingSettings(Activity fromActivity, EmailContent.Account account, int requestCode) {
        Intent intent = new Intent(fromActivity, AccountSetupBasics.class);
        intent.putExtra(EXTRA_EDIT_ACCOUNT, account);
        fromActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_account_setup_basics);
        mEmailView = (EditText) findViewById(R.id.email_setup_address);
        mPasswordView = (EditText) findViewById(R.id.email_setup_password);
        mManualGroup = findViewById(R.id.email_setup_manual_group);
        mImapView = (RadioButton) findViewById(R.id.email_setup_imap);
        mServerView = (EditText) findViewById(R.id.email_setup_server);
        mPortView = (EditText) findViewById(R.id.email_setup_port);
        mSslView = (CheckBox) findViewById(R.id.email_setup_ssl);
        ((Button) findViewById(R.id.email_setup_next)).setOnClickListener(this);
        ((Button) findViewById(R.id.email_setup_manual)).setOnClickListener(this);
        mAccount = (EmailContent.Account) getIntent().getParcelableExtra(EXTRA_EDIT_ACCOUNT);
        if (mAccount != null) {
            mEditing = true;
            mEmailView.setText(mAccount.emailAddress);
            // The address cannot be changed while editing.
            mEmailView.setEnabled(false);
            try {
                URI uri = new URI(mAccount.getStoreUri(this));
                String userInfo = uri.getUserInfo();
                mPasswordView.setText(userInfo != null && userInfo.indexOf(':') >= 0
                        ? userInfo.substring(userInfo.indexOf(':') + 1) : "");
                // A scheme such as "imap+ssl+" checks both IMAP and SSL; "pop3" checks neither.
                mImapView.setChecked(uri.getScheme().startsWith("imap"));
                mServerView.setText(uri.getHost());
                // URI.getPort returns -1 when the URI has no port, so the field then shows "-1".
                mPortView.setText(Integer.toString(uri.getPort()));
                mSslView.setChecked(uri.getScheme().contains("+ssl"));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            onManualSetup(false);
        }
    }

    @Override
    public void onClick(View v) {
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        int at = email.indexOf('@');
        // Only the first '@' is checked: "@x" and "me@" are rejected, "me@x" passes.
        if (at <= 0 || at == email.length() - 1) {
            Toast.makeText(this, "Enter a valid e-mail address", Toast.LENGTH_SHORT).show();
            return;
        }
        // The address is validated before the manual fields are shown.
        if (v.getId() == R.id.email_setup_manual) {
            onManualSetup(false);
        } else if (mManual) {
            onManualNext(email, password);
        } else {
            mAutoSetupTask = new AccountAutoSetupTask(this, (byte) 0);
            mAutoSetupTask.execute(new String[] {email, email.substring(at + 1), password});
        }
    }

    /**
     * Shows the incoming server fields; after a failed automatic setup they are filled with the
     * usual IMAP server of the domain.
     */
    void onManualSetup(boolean autoSetupFailed) {
        mManual = true;
        mManualGroup.setVisibility(View.VISIBLE);
        if (mServerView.getText().length() == 0) {
            String email = mEmailView.getText().toString().trim();
            mServerView.setText("imap." + email.substring(email.indexOf('@') + 1));
            mPortView.setText("993");
            mSslView.setChecked(true);
            mImapView.setChecked(true);
        }
        if (autoSetupFailed) {
            Toast.makeText(this, "No server of the domain answered; enter the incoming server.",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void onManualNext(String email, String password) {
        // For example, IMAP with SSL gives "imap+ssl+", and POP without SSL gives "pop3".
        String scheme = (mImapView.isChecked() ? "imap" : "pop3") + (mSslView.isChecked() ? "+ssl+" : "");
        try {
            int port = Integer.parseInt(mPortView.getText().toString().trim());
            // The user info is the address and password joined by ':', the form that onCreate
            // later splits again.
            URI uri = new URI(scheme, email + ":" + password, mServerView.getText().toString().trim(),
                    port, null, null, null);
            // Only new accounts are checked for duplicates; -1 stands in for the account id, and
            // the server host and address are passed.
            if (!mEditing) {
                mDuplicateAccountName = com.galmeren.email.AccountHelper.findDuplicateAccount(this, -1L, uri.getHost(), email);
                if (mDuplicateAccountName != null) {
                    showDialog(2);
                    return;
                }
                mAccount = new EmailContent.Account();
                mAccount.emailAddress = email;
                // 15 matches the "Every 15 minutes" entry in AccountSettings.
                mAccount.syncInterval = 15;
            }
            mAccount.setStoreUri(this, uri.toString());
            // IMAP accounts get delete policy 2, POP accounts 0.
            mAccount.setDeletePolicy(mImapView.isChecked() ? 2 : 0);
            mAccount.useSsl = mSslView.isChecked();
            // In edit mode the caller runs the check; the account goes back under EXTRA_ACCOUNT.
            if (mEditing) {
                Intent data = new Intent();
                data.putExtra(AccountSetupCheckSettings.EXTRA_ACCOUNT, mAccount);
                setResult(RESULT_OK, data);
                finish();
            } else {
                AccountSetupOutgoing.actionOutgoingSettings(this, mAccount, REQUEST_OUTGOING);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Enter the port number", Toast.LENGTH_SHORT).show();
        } catch (URISyntaxException e) {
            Toast.makeText(this, "Check the server name", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel mAccount stays as it is, so the user can try again.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_OUTGOING) {
            // The outgoing screen returns the account with its sender added, and both servers are
            // then checked.
            mAccount = (EmailContent.Account) data.getParcelableExtra(AccountSetupCheckSettings.EXTRA_ACCOUNT);
            AccountSetupCheckSettings.actionValidateSettings(this, mAccount, true, true);
        } else if (requestCode == REQUEST_CHECK) {
            // A new account uses its address as display name and is not made the default.
            mAccount.displayName = mAccount.emailAddress;
            mAccount.isDefault = false;
            mAccount.save(getApplicationContext());
            MailCleaner.start(this);
            Email.updateComponentStates(this);
            // The names screen opens next, and this screen reports OK to whoever started it.
            AccountSetupNames.actionSetNames(this, mAccount.id, false);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Stops the automatic setup and goes on by hand.
     */
    void finishAutoSetup() {
        if (mAutoSetupTask != null) {
            mAutoSetupTask.cancel(true);
            mAutoSetupTask = null;
        }
        onManualSetup(false);
    }

    void cancelAllTasks() {
        // Only a task that has not finished is cancelled; the field is cleared in every case.
        if (mAutoSetupTask != null && mAutoSetupTask.getStatus() != AsyncTask.Status.FINISHED) {
            mAutoSetupTask.cancel(true);
        }
        mAutoSetupTask = null;
    }

    /**
     * Shows the failure dialog; setupFailure marks a failure of the setup itself rather than of
     * the login, which also stops the automatic search.
     */
    void showErrorDialog(boolean setupFailure, int messageResId, String message) {
        if (setupFailure) {
            cancelAllTasks();
        }
        // Posted through mHandler so the dialog is built on the activity's thread, even when the
        // call comes from a background task.
        mHandler.post(new SetupFailureDialogTask(this, messageResId, new Object[] {message}));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 19) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setMessage("Looking for the account's servers\u2026");
            // The back key cannot close this dialog; only its Cancel button, handled by
            // AutoSetupDialogListener, does.
            dialog.setCancelable(false);
            dialog.setButton(getString(android.R.string.cancel), new AutoSetupDialogListener(this));
            return dialog;
        }
        if (id == 2) {
            return new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.account_setup_failed_dlg_title)
                    .setMessage("This account is already set up as " + mDuplicateAccountName)
                    .setPositiveButton(android.R.string.ok, new CancelSetupDialogListener(this))
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // onCreateDialog builds a managed dialog only once, so the message is set again each time
        // to show the current duplicate name.
        if (id == 2) {
            ((AlertDialog) dialog).setMessage("This account is already set up as " + mDuplicateAccountName);
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the tasks are cancelled.
        mDestroyed = true;
        cancelAllTasks();
        super.onDestroy();
    }
}
