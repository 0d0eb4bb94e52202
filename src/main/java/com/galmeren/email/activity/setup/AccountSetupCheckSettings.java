package com.galmeren.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.provider.EmailContent;

/**
 * Logs in to the account's incoming and outgoing servers (SettingsCheckThread) and returns
 * RESULT_OK when both accept the settings. Back or Cancel ends the check without a result.
 */
public class AccountSetupCheckSettings extends Activity implements View.OnClickListener {
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_CHECK_INCOMING = "checkIncoming";
    static final String EXTRA_CHECK_OUTGOING = "checkOutgoing";

    EmailContent.Account mAccount;
    volatile boolean mCanceled;
    volatile boolean mDestroyed;

    public static void actionValidateSettings(Activity context, EmailContent.Account account,
            boolean checkIncoming, boolean checkOutgoing) {
        Intent intent = new Intent(context, AccountSetupCheckSettings.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_CHECK_INCOMING, checkIncoming);
        intent.putExtra(EXTRA_CHECK_OUTGOING, checkOutgoing);
        context.startActivityForResult(intent, 1);
    }

    /**
     * The same check for an account whose settings came from the MDM server.
     */
    public static void actionValidateMDMSettings(Activity context, EmailContent.Account account,
            boolean checkIncoming, boolean checkOutgoing) {
        actionValidateSettings(context, account, checkIncoming, checkOutgoing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_account_setup_check_settings);
        ((Button) findViewById(R.id.email_check_cancel)).setOnClickListener(this);
        mAccount = (EmailContent.Account) getIntent().getParcelableExtra(EXTRA_ACCOUNT);
        setResult(RESULT_CANCELED);
        new SettingsCheckThread(this).start();
    }

    @Override
    public void onClick(View v) {
        mCanceled = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        mCanceled = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }
}
