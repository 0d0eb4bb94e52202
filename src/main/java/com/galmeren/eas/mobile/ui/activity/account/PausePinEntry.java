/*
 * Prompts for the current account's PIN. onCreate reads that account's stored PIN, wipe flag,
 * password complexity, minimum length and new-policy flag. It builds the requirement label and
 * hands the stored PIN and input field to PausePinVerifyClickListener. onActivityResult turns
 * results from launched activities into RESULT_OK and finishes, except that a pending policy
 * update finishes at once. A remote-wipe receiver is registered in onResume and unregistered in
 * onStop. onPause samples isFinishing so that onDestroy resets ScheduleManager.monthSet only when
 * the activity is destroyed without having finished.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

/**
 * 
 * Asks for the account PIN and checks it against the stored one.
 * 
 */
public class PausePinEntry extends Activity {

    boolean verified = false;
    /**
     * Stays -1 until onCreate reads HAS_NEW_POLICY; only the value 1 makes onCreate consult the
     * CHANGEDPOLICIES preferences.
     */
    int hasNewPolicy = -1;
    Context context;
    /**
     * Set in onPause and read in onDestroy, because isFinishing is sampled before destruction.
     */
    private boolean finishing;
    /**
     * 
     * Shows a security alert with the given message.
     * 
     */
    final void showAlert(String msg)
    {
        // The only button is OK, wired to PausePinClearDialogListener for this activity.
        new AlertDialog.Builder(PausePinEntry.this)
                .setTitle(R.string.security_label)
                .setMessage(msg)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new PausePinClearDialogListener(PausePinEntry.this))
                .create().show();
    }
    protected void onActivityResult(int requesrCode, int resultCode, Intent data) {
       super.onActivityResult(requesrCode, resultCode, data);
       // A pending policy update wins over the request code: the activity finishes without setting
       // a result, so the caller gets whatever result was set earlier, or RESULT_CANCELED if none
       // was.
       if(PolicyHandler.policyUpdateRequired )
           this.finish();
       else
       switch (requesrCode) {
            // requestPin is a final int with a constant initializer, which is what lets it serve
            // as a case label.
            case requestPin:
            	setResult(Activity.RESULT_OK);
            	this.finish();
        	break;
            // For request 25, a PROCESS_ERROR extra forwards the returned Intent with RESULT_OK.
            // Otherwise the activity closes only while EASSync.flgPinEntry is false, and stays
            // open when it is true.
            case 25:
                if (data != null && data.getBooleanExtra("PROCESS_ERROR", false)) {
                    setResult(Activity.RESULT_OK, data);
                    this.finish();
                }
                else
                {
                    if(!EASSync.flgPinEntry)
                    {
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
        // Created before the try so that the finally block closes it on every path.
        AccountDatabase  objDbAccount = new AccountDatabase(context);
        // requestFeature must run before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        try {
            // flgPinSkip is a one-shot flag that is cleared as it is used. finish() does not
            // return, so the rest of onCreate still runs.
            if (EASSync.flgPinSkip == true) {
                EASSync.flgPinSkip = false;
                this.setResult(Activity.RESULT_OK);
                this.finish();
            }
            Cursor accountCursor;
            setContentView(R.layout.pinentry);
            String pin;
            int deviceWipe;
            int complexity;
            int pwdLength;
            String pinDialogLabel = "";
            Button button;

            // The table name carries the key hash, and only its first row is read. If the table is
            // empty, the column reads throw, the catch below handles it, and the screen is left
            // without a label or click listener.
            accountCursor = objDbAccount.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
            accountCursor.moveToFirst();
            pin = accountCursor.getString(accountCursor.getColumnIndexOrThrow("PIN"));
            deviceWipe = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("DEVICE_WIPE"));
            complexity = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
            pwdLength = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
            hasNewPolicy = accountCursor.getInt(accountCursor.getColumnIndexOrThrow("HAS_NEW_POLICY"));    
            accountCursor.close();
            // Only a stored DEVICE_WIPE of -1 changes EASSync.deviceWipe; any other value leaves
            // it untouched.
            if (deviceWipe == -1) {
                EASSync.deviceWipe = 3;
            }
            if (hasNewPolicy == 1) {
                SharedPreferences sp;
                sp = context.getSharedPreferences("CHANGEDPOLICIES"
                        + HashUtil.keyHash(), 0);
                int newComplexity = sp.getInt("PASS_COMPLEXCITY", -1);
                int newLength = sp.getInt("MIN_PASS_LENGTH", -1);
                // changed policies override the stored ones once any value was saved
                if (newComplexity != -1 || newLength != -1) {
                    // Both values are replaced together, so one that was never saved arrives as
                    // -1. A complexity of -1 then falls through to the generic label.
                    complexity = newComplexity;
                    pwdLength = newLength;
                }
            }
            // The label is msg_1 + length + a suffix chosen by complexity 0, 1 or 2. For example,
            // complexity 1 with length 4 gives msg_1, "4" and the numeric suffix. Any other
            // complexity uses pin_dialog_label alone.
            if (complexity == 0) {
                pinDialogLabel += getString(R.string.pin_minimum_msg_1)
                        + pwdLength
                        + getString(R.string.pin_minimum_msg_alphanumeric);
            } else if (complexity == 1) {
                pinDialogLabel += getString(R.string.pin_minimum_msg_1)
                        + pwdLength
                        + getString(R.string.pin_minimum_msg_numeric);
            } else if (complexity == 2) {
                pinDialogLabel += getString(R.string.pin_minimum_msg_1)
                        + pwdLength
                        + getString(R.string.pin_minimum_msg_numeric_alpha);
            }
            else {
                pinDialogLabel += getString(R.string.pin_dialog_label);
            }
            ((TextView) findViewById(R.id.txtPinLabel))
            .setText(pinDialogLabel);
            EditText et = (EditText) findViewById(R.id.editTxtPin);
            // A digits-only stored PIN limits the field to digit input; otherwise any character is
            // accepted.
            if (ScheduleManager.isDigitsOnly(pin)) {
                et.setKeyListener(new DigitsKeyListener());
            }
            button = (Button) findViewById(R.id.BtnPinDlg);
            // The entered value is compared with the stored PIN inside this listener, not here.
            button.setOnClickListener(new PausePinVerifyClickListener(this, et, pin));
        } catch (Exception e) {
            // Setup failures are only printed, and the activity stays on screen.
            e.printStackTrace();
        } finally {
            objDbAccount.close();
        }
    }

    protected void onDestroy() {
        if (!finishing) {
        	ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    /**
     * Handles the BACK key by cancelling the result.
     * 
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // BACK is consumed and the result is set to RESULT_CANCELED, but finish() is not called,
        // so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    protected void onPause() {
    	finishing = isFinishing();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();

        // The receiver is registered on every resume; onStop swallows any exception from
        // unregistering.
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
    Handler handler = new PausePinMessageHandler(this);

    /**
     * Receiver of remote wipe broadcasts
     */
    BroadcastReceiver wipeReceiver = new PausePinEntrySyncReceiver(this);

}
