/*
 * Asks for a PIN in one of two modes, chosen by the OTHER_PIN extra. In mode 1 it asks for another
 * account's PIN: the label names the part of HashUtil.key before the character with code 31, and
 * the OTHER_PIN_SPINNER extra is read. In mode 0 it reads the current account's complexity and
 * length rules and makes sure the static pinToEmail map has been built from every listed account.
 * Checking is left to PinEntryVerifyClickListener, and dialog id 2 is the mismatch alert. Result
 * handling, the remote-wipe receiver and the monthSet reset follow the same lifecycle pattern as
 * the pause PIN screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.HashMap;
import java.util.Vector;

/**
 * 
 * Asks for the account PIN, or the PIN of another account, and checks the
 * entered value.
 * 
 */
public class PinEntry extends Activity {

    boolean verified = false;
    private Vector pendingPins = null;
    int hasNewPolicy = -1;
    Context context;
    private boolean finishing;
    /**
     * Static, so it is shared by every instance in the process. It is built only while null, so
     * accounts added later are missing until the field is reset.
     */
    static HashMap pinToEmail = null;

    /**
     * 0 means this account's PIN; 1 means another account's PIN, selected by OTHER_PIN.
     */
    int pinMode = 0;

    /**
     * Read from OTHER_PIN_SPINNER in mode 1 only; it stays false in mode 0.
     */
    boolean showSpinner = false;

    /**
     * Maps the PIN of every account to its e-mail address.
     */
    final void loadAccountPins() {

        pinToEmail = null;
        AccountDatabase objDbAccount = new AccountDatabase(getApplicationContext());

        // If the loop below throws, the map keeps only the entries added before the failure, and
        // the exception is swallowed.
        pinToEmail = new HashMap();
        RecordDatabase dbRecords = new RecordDatabase(getApplicationContext());

        Cursor mycur = null;
        String[] synccolumns = new String[] { "EMAIL" };
        try {
            // Only the EMAIL column of the accounts list is fetched; each row leads to a
            // per-account table lookup.
            mycur = dbRecords.queryRecords("DB_EAS_ACCOUNTSLIST",
                    synccolumns);
            if (mycur.moveToFirst()) {
                do {
                    // Entries whose EMAIL contains the character with code 31 are skipped. Inside
                    // a do-while, continue jumps to the moveToNext condition, so the cursor still
                    // advances.
                    if (mycur.getString(
                            mycur.getColumnIndex("EMAIL"))
                            .indexOf((char) 31) >= 0)
                        continue;
                    Cursor accountCursor;
                    // Each account's table name is built from HashUtil.hashOf of its e-mail; an
                    // account whose table has no rows is left out of the map.
                    accountCursor = objDbAccount
                            .queryTable("DB_EAS_ACCOUNT"
                                    + HashUtil.hashOf(mycur
                                            .getString(mycur
                                                    .getColumnIndex("EMAIL"))));
                    if (accountCursor.moveToFirst()) {
                        // Keys are PINs, so when two accounts share a PIN the later row's e-mail
                        // overwrites the earlier one.
                        pinToEmail.put(
                                accountCursor.getString(accountCursor
                                        .getColumnIndexOrThrow("PIN")), mycur
                                        .getString(mycur
                                                .getColumnIndex("EMAIL")));
                    }
                    accountCursor.close();
                } while (mycur.moveToNext());
            }
            // The list cursor is closed only when no exception occurred; both databases are closed
            // in finally on every path.
            if (mycur != null) {
                mycur.close();
            }

        } catch (Exception e) {
        } finally {
            objDbAccount.close();
            dbRecords.close();
        }

    }

    protected void onActivityResult(int requesrCode, int resultCode, Intent data) {
        super.onActivityResult(requesrCode, resultCode, data);
        // Same handling as the pause PIN screen: a policy update finishes at once, request 1
        // returns RESULT_OK, and request 25 forwards PROCESS_ERROR data or finishes only while
        // EASSync.flgPinEntry is false.
        if (PolicyHandler.policyUpdateRequired)
            this.finish();
        else
            switch (requesrCode) {
            case requestPin:
                setResult(Activity.RESULT_OK);
                this.finish();
                break;
            case 25:
                if (data != null
                        && data.getBooleanExtra("PROCESS_ERROR", false)) {
                    setResult(Activity.RESULT_OK, data);
                    this.finish();
                } else {
                    if (!EASSync.flgPinEntry) {
                        setResult(Activity.RESULT_OK);
                        this.finish();
                    }
                }
                break;
            }
    }

    /**
     * request code for new activity
     */
    final int requestPin = 1;

    /**
     * 
     * This method get password and pin from database and set the PIN dialog.
     * 
     */
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        context = this;

        // Cleared on every creation, in both modes.
        EASSync.flgRestoring = false;

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.pinentry);

        Intent intent = getIntent();

        String pin = null;
        String pinDialogLabel = "";
        String emailAddr;
        int complexity;
        int pwdLength;

        if (intent.getBooleanExtra("OTHER_PIN", false)) {

            pinMode = 1;

            // In mode 1 this literal only feeds the digits-only check below; the click listener
            // does not receive pin in either mode.
            pin =  "1234";

            TextView pinTitle = (TextView) findViewById(R.id.txtPin);
            pinTitle.setVisibility(android.view.View.GONE);

            try {
                // Uses the text before the first character with code 31. If that character is
                // absent, indexOf gives -1 and substring throws, so the catch falls back to the
                // whole key.
                emailAddr = HashUtil.key.substring(0, HashUtil.key.indexOf((char)31));
                if (emailAddr != null)
                    pinDialogLabel = "Enter security PIN of " + emailAddr + " account";
                else
                    pinDialogLabel = "Enter security PIN of " + HashUtil.key
                    + " account";
            } catch (Exception e) {
                pinDialogLabel = "Enter security PIN of " + HashUtil.key
                        + " account";
            }
            
            // getExtras is non-null here, because OTHER_PIN was read as true from it.
            showSpinner = intent.getExtras().getBoolean("OTHER_PIN_SPINNER", false);
        } else {
            // The map is loaded on the first mode-0 creation and reused afterwards.
            if (pinToEmail == null) {
                loadAccountPins();
            }
            Cursor accountCursor = null;
            AccountDatabase objDbAccount = new AccountDatabase(context);
            // There is no catch here: a missing row or column throws out of onCreate after finally
            // has closed the database.
            try {
                accountCursor = objDbAccount
                        .queryTable("DB_EAS_ACCOUNT"
                                + HashUtil.keyHash());

                accountCursor.moveToFirst();
                pin = accountCursor.getString(accountCursor
                        .getColumnIndexOrThrow("PIN"));

                complexity = accountCursor.getInt(accountCursor
                        .getColumnIndexOrThrow("PASS_COMPLEXCITY"));
                pwdLength = accountCursor.getInt(accountCursor
                        .getColumnIndexOrThrow("MIN_PASS_LENGTH"));
                hasNewPolicy = accountCursor.getInt(accountCursor
                        .getColumnIndexOrThrow("HAS_NEW_POLICY"));
                accountCursor.close();
            } finally {
                objDbAccount.close();
            }

            if (hasNewPolicy == 1) {
                SharedPreferences sp;
                sp = context.getSharedPreferences("CHANGEDPOLICIES"
                        + HashUtil.keyHash(), 0);
                int newComplexity = sp.getInt("PASS_COMPLEXCITY", -1);
                int newLength = sp.getInt("MIN_PASS_LENGTH", -1);
                // changed policies override the stored ones once any value was saved
                if (newComplexity != -1 || newLength != -1) {
                    // Both values are replaced together, so one that was never saved comes through
                    // as -1.
                    complexity = newComplexity;
                    pwdLength = newLength;
                }
            }
            // Assigned rather than appended; with complexity 2 and length 6, the label is msg_1 +
            // "6" + the numeric_alpha suffix.
            if (complexity == 0) {
                pinDialogLabel = getString(R.string.pin_minimum_msg_1)
                        + pwdLength
                        + getString(R.string.pin_minimum_msg_alphanumeric);
            } else if (complexity == 1) {
                pinDialogLabel = getString(R.string.pin_minimum_msg_1)
                        + pwdLength + getString(R.string.pin_minimum_msg_numeric);
            } else if (complexity == 2) {
                pinDialogLabel = getString(R.string.pin_minimum_msg_1)
                        + pwdLength
                        + getString(R.string.pin_minimum_msg_numeric_alpha);
            } else {
                pinDialogLabel = getString(R.string.pin_dialog_label);
            }
        }
        TextView pinTitleLabel = (TextView) findViewById(R.id.txtPinLabel);
        pinTitleLabel.setText(pinDialogLabel);
        // In mode 0 the computed requirement text is hidden; only the mode-1 "Enter security PIN
        // of …" label is shown.
        if (pinMode == 0)
            pinTitleLabel.setVisibility(android.view.View.GONE);
        EditText et = (EditText) findViewById(R.id.editTxtPin);

        if (ScheduleManager.isDigitsOnly(pin)) {
            et.setKeyListener(new DigitsKeyListener());
        }

        // Set the event handler for the PIN button...
        Button button = (Button) findViewById(R.id.BtnPinDlg);

        // Only the activity and the field are passed. The listener reads pinMode, pinToEmail and
        // the other state from the activity it is given.
        button.setOnClickListener(new PinEntryVerifyClickListener(this, et));

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        // Id 2 is the only id handled and yields the PIN-mismatch alert; any other id returns
        // null.
        case 2:

            dialog = new AlertDialog.Builder(PinEntry.this)
                    .setTitle("Security").setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.pin_mismatch)
                    .setPositiveButton(android.R.string.ok, new PinEntryClearDialogListener(PinEntry.this))
                    .create();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    protected void onDestroy() {
        if (!finishing) {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    /**
     * Handles the BACK key by cancelling the result and closing this
     * activity.
     * 
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Unlike the pause PIN screen, BACK here also calls finish(), so the caller receives
        // RESULT_CANCELED right away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void onPause() {
        // Sampled here because onDestroy needs to know whether finish() caused the destruction.
        finishing = isFinishing();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();

        // Paired with onStop, which swallows any exception from unregisterReceiver.
        registerReceiver(wipeReceiver,
                new IntentFilter("com.galmeren.eas.remotewipe"));
    }

    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(wipeReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Handler for validation result
     */
    Handler handler = new PinEntryHandler(this);

    /**
     * Receiver of remote wipe broadcasts
     */
    BroadcastReceiver wipeReceiver = new PinEntrySyncReceiver(this);

}
