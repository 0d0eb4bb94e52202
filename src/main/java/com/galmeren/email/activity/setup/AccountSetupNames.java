package com.galmeren.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.service.MailService;

/**
 * Last setup step: the account's description and the sender name shown on outgoing mail. Done
 * also enters the account in the app's account list (type 18, key address + '\u001F' + id).
 */
public class AccountSetupNames extends Activity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT_ID = "accountId";
    private static final String EXTRA_EAS_FLOW = "easFlow";

    private EmailContent.Account mAccount;
    private EditText mDescriptionView;
    private EditText mNameView;

    public static void actionSetNames(Activity fromActivity, long accountId, boolean easFlowMode) {
        Intent intent = new Intent(fromActivity, AccountSetupNames.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_EAS_FLOW, easFlowMode);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_account_setup_names);
        mDescriptionView = (EditText) findViewById(R.id.email_names_description);
        mNameView = (EditText) findViewById(R.id.email_names_name);
        ((Button) findViewById(R.id.email_names_done)).setOnClickListener(this);
        mAccount = EmailContent.Account.loadById(this, getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L));
        if (mAccount == null) {
            finish();
            return;
        }
        mDescriptionView.setText(mAccount.displayName);
        mNameView.setText(mAccount.senderName);
    }

    @Override
    public void onClick(View v) {
        String description = mDescriptionView.getText().toString().trim();
        if (description.length() > 0) {
            mAccount.displayName = description;
        }
        mAccount.senderName = mNameView.getText().toString().trim();
        mAccount.save(this);
        RecordDatabase records = new RecordDatabase(this);
        // The first account of the app becomes its default one
        Cursor defaults = records.queryWhere("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
        String isDefault = defaults != null && defaults.getCount() > 0 ? "0" : "1";
        if (defaults != null) {
            defaults.close();
        }
        records.insertRecords("DB_EAS_ACCOUNTSLIST", new String[] {"EMAIL", "ISDEFAULT", "ACCOUNT_TYPE", "SERVER_NAME"},
                new String[] {mAccount.emailAddress + '\u001F' + mAccount.id, isDefault, "18", mAccount.displayName});
        HashUtil.key = mAccount.emailAddress + '\u001F' + mAccount.id;
        MailService.reschedule(this);
        finish();
    }
}
