/*
 * Edits a saved account on a preference screen built in code. onCreate loads the account from the
 * id extra and closes at once when none is found. Every preference is non-persistent, so values
 * live only in the widgets until onPause copies all five into mAccount, saves it, and restarts
 * push or reschedules polling. Server edits take a separate path: an edit screen returns a changed
 * account, AccountSetupCheckSettings checks it, and only after its OK are the store URI, sender
 * URI and delete policy copied into mAccount and saved.
 */
package com.galmeren.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.service.MailService;

/**
 * Settings of one IMAP/POP account: description, sender name, signature, check frequency and
 * sync window, plus the incoming and outgoing server settings. Changes are saved on leaving.
 */
public class AccountSettings extends PreferenceActivity {
    private static final String EXTRA_ACCOUNT_ID = "accountId";
    /**
     * These request codes tell the three kinds of result apart in onActivityResult.
     */
    private static final int REQUEST_CHECK = 1;
    private static final int REQUEST_INCOMING = 3;
    private static final int REQUEST_OUTGOING = 4;

    /**
     * Stays null when onCreate finished early; onPause checks for this.
     */
    EmailContent.Account mAccount;
    EditTextPreference mAccountDescription;
    EditTextPreference mAccountName;
    EditTextPreference mAccountSignature;
    ListPreference mCheckFrequency;
    ListPreference mSyncWindow;
    /**
     * Holds the edited account between the return of an edit screen and the result of the check;
     * it is cleared after the copy.
     */
    private EmailContent.Account mChangedAccount;

    public static void actionSettings(Activity fromActivity, long accountId) {
        Intent intent = new Intent(fromActivity, AccountSettings.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is -1 when the extra is missing. With no account the method returns before any
        // widget is built.
        mAccount = EmailContent.Account.loadById(this, getIntent().getLongExtra(EXTRA_ACCOUNT_ID, -1L));
        if (mAccount == null) {
            finish();
            return;
        }
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        mAccountDescription = new EditTextPreference(this);
        // Not persistent, so the value is not written to shared preferences; onPause saves it into
        // the account instead.
        mAccountDescription.setPersistent(false);
        mAccountDescription.setTitle("Account name");
        mAccountDescription.setSummary(mAccount.displayName);
        mAccountDescription.setText(mAccount.displayName);
        mAccountDescription.setOnPreferenceChangeListener(new AccountDescriptionListener(this));
        screen.addPreference(mAccountDescription);

        mAccountName = new EditTextPreference(this);
        mAccountName.setPersistent(false);
        mAccountName.setTitle("Your name");
        mAccountName.setSummary(mAccount.senderName);
        mAccountName.setText(mAccount.senderName);
        mAccountName.setOnPreferenceChangeListener(new AccountNameListener(this));
        screen.addPreference(mAccountName);

        mAccountSignature = new EditTextPreference(this);
        mAccountSignature.setPersistent(false);
        mAccountSignature.setTitle("Signature");
        mAccountSignature.setText(mAccount.signature);
        // A null or empty signature shows the hint text instead of an empty summary.
        if (mAccount.signature == null || mAccount.signature.length() == 0) {
            mAccountSignature.setSummary(R.string.account_settings_signature_hint);
        } else {
            mAccountSignature.setSummary(mAccount.signature);
        }
        mAccountSignature.setOnPreferenceChangeListener(new SignatureChangeListener(this));
        screen.addPreference(mAccountSignature);

        mCheckFrequency = new ListPreference(this);
        mCheckFrequency.setPersistent(false);
        mCheckFrequency.setTitle("Inbox check frequency");
        mCheckFrequency.setEntries(new String[] {"Never", "Push (IMAP IDLE)", "Every 5 minutes",
                "Every 15 minutes", "Every 30 minutes", "Every hour"});
        // These values line up with the entries: "-1" is Never, "-2" is push, and the rest are
        // minutes.
        mCheckFrequency.setEntryValues(new String[] {"-1", "-2", "5", "15", "30", "60"});
        mCheckFrequency.setValue(Integer.toString(mAccount.syncInterval));
        // An interval that is not in the list selects no entry, so the summary ends up empty.
        mCheckFrequency.setSummary(mCheckFrequency.getEntry());
        mCheckFrequency.setOnPreferenceChangeListener(new CheckFrequencyListener(this));
        screen.addPreference(mCheckFrequency);

        mSyncWindow = new ListPreference(this);
        mSyncWindow.setPersistent(false);
        mSyncWindow.setTitle("Days to sync");
        mSyncWindow.setEntries(new String[] {"All", "One day", "Three days", "One week", "Two weeks", "One month"});
        // The stored value is the position of the entry; for example "3" is One week.
        mSyncWindow.setEntryValues(new String[] {"0", "1", "2", "3", "4", "5"});
        mSyncWindow.setValue(Integer.toString(mAccount.syncLookback));
        mSyncWindow.setSummary(mSyncWindow.getEntry());
        mSyncWindow.setOnPreferenceChangeListener(new SyncWindowListener(this));
        screen.addPreference(mSyncWindow);

        Preference incoming = new Preference(this);
        incoming.setTitle("Incoming settings");
        incoming.setOnPreferenceClickListener(new IncomingSettingsClickListener(this));
        screen.addPreference(incoming);

        Preference outgoing = new Preference(this);
        outgoing.setTitle("Outgoing settings");
        outgoing.setOnPreferenceClickListener(new OutgoingSettingsClickListener(this));
        screen.addPreference(outgoing);
    }

    void onIncomingSettings() {
        AccountSetupBasics.actionEditIncomingSettings(this, mAccount, REQUEST_INCOMING);
    }

    void onOutgoingSettings() {
        AccountSetupOutgoing.actionOutgoingSettings(this, mAccount, REQUEST_OUTGOING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and any pending mChangedAccount is kept.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_INCOMING || requestCode == REQUEST_OUTGOING) {
            // Server changes are kept only once the servers accept them
            mChangedAccount = (EmailContent.Account) data.getParcelableExtra(AccountSetupCheckSettings.EXTRA_ACCOUNT);
            // Exactly one of the two flags is true, so only the server that was edited is checked.
            AccountSetupCheckSettings.actionValidateSettings(this, mChangedAccount,
                    requestCode == REQUEST_INCOMING, requestCode == REQUEST_OUTGOING);
        } else if (requestCode == REQUEST_CHECK && mChangedAccount != null) {
            // Only the server fields are copied, so the other fields of mAccount are not replaced
            // by the edited copy.
            mAccount.setStoreUri(this, mChangedAccount.getStoreUri(this));
            mAccount.setSenderUri(this, mChangedAccount.getSenderUri(this));
            mAccount.setDeletePolicy(mChangedAccount.getDeletePolicy());
            mAccount.save(this);
            mChangedAccount = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAccount == null) {
            return;
        }
        // Runs every time the screen leaves the foreground, including when an edit screen opens
        // over it.
        mAccount.displayName = mAccountDescription.getText();
        mAccount.senderName = mAccountName.getText();
        mAccount.signature = mAccountSignature.getText();
        // Integer.parseInt reads the selected entry value, for example "-2" gives -2.
        mAccount.syncInterval = Integer.parseInt(mCheckFrequency.getValue());
        mAccount.syncLookback = Integer.parseInt(mSyncWindow.getValue());
        mAccount.save(this);
        if (mAccount.syncInterval == -2) {
            // -2 is the push entry. The restart runs on its own thread so onPause is not blocked.
            new Thread(new IdleRestartTask(this)).start();
        } else {
            MailService.reschedule(this);
        }
    }
}
