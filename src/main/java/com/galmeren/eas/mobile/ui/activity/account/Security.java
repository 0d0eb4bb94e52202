/*
 * PIN settings screen for the current account. onCreate reads the stored remember mode, PIN,
 * minimum length and complexity from this account's DB_EAS_ACCOUNT table and preselects a radio
 * button. performAction reads the form and checks any entered old PIN against the stored one. It
 * then checks the new PIN against the length and complexity policy, writes REMEMBER_PIN (plus PIN
 * and CONFIRM_PIN when changing the PIN), and closes with RESULT_OK. Any rejection or exception is
 * shown through showAlert and keeps the screen open.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

public class Security extends Activity {

    Context context;
    /**
     * Set from the radio group in performAction: 2 launch, 1 daily, 0 never. onCreate shows stored
     * 0 as never, 1 as daily and any other value as launch.
     */
    int pinRememberMode = 0;
    String oldPin = "";
    /**
     * The stored PIN loaded in onCreate; an entered old PIN must equal it after trimming.
     */
    String currentPin = "";
    String newPin = "";
    boolean sslEnabled = false;

    //policy values
    int minPassLength = 0;
    /**
     * Stays -1 until onCreate reads PASS_COMPLEXCITY; any value other than 0, 1 or 2 applies no
     * complexity rule.
     */
    int passComplexity = -1;

    String errorMessage = "";

    /**
     * Static and given the activity, so a click listener can call it; all form state is read from
     * and stored on that instance.
     */
    static void performAction(Security security) {
        AccountDatabase dbHelper = new AccountDatabase(security);
        try {
            // An unchecked group returns -1, which hits default and keeps the previous mode.
            switch (((RadioGroup) security.findViewById(R.id.radioGpSecurity)).getCheckedRadioButtonId()) {
                case R.id.radioBtnSecPinLaunch:
                    security.pinRememberMode = 2;
                    break;
                case R.id.radioBtnSecPinDaily:
                    security.pinRememberMode = 1;
                    break;
                case R.id.radioBtnSecPinNever:
                    security.pinRememberMode = 0;
                    break;
                default:
                    break;
            }
            security.oldPin = ((EditText) security.findViewById(R.id.txtSecOldPin)).getText().toString();
            security.newPin = ((EditText) security.findViewById(R.id.txtSecNewPin)).getText().toString();
            security.sslEnabled = ((CheckBox) security.findViewById(R.id.checkBxSecSsl)).isChecked();

            // An empty old PIN skips the match check and all new-PIN rules, so only the remember
            // mode is saved.
            if (security.oldPin.trim().length() != 0 && !security.oldPin.trim().equals(security.currentPin)) {
                security.showAlert(security.getResources().getString(R.string.pin_mismatch));
                ((EditText) security.findViewById(R.id.txtSecOldPin)).requestFocus();
            } else {
                // Check the new PIN against the length and complexity policy
                boolean invalidPin;
                // Length is checked on the trimmed new PIN before complexity. For example, with
                // MIN_PASS_LENGTH 4 the entry " 12 " fails with warning_pin_1 + "4" +
                // warning_pin_2.
                if (security.oldPin.trim().length() != 0 && security.newPin.trim().length() < security.minPassLength) {
                    security.errorMessage = security.getString(R.string.warning_pin_1) + security.minPassLength
                            + security.getString(R.string.warning_pin_2);
                    invalidPin = true;
                } else if (security.oldPin.trim().length() != 0) {
                    // Each level calls its own ScheduleManager check (0 hasDigitAndLetter, 1
                    // isDigitsOnly, 2 isPlainNumeric) and sets its own message on failure.
                    switch (security.passComplexity) {
                        case 0:
                            if (!ScheduleManager.hasDigitAndLetter(security.newPin)) {
                                security.errorMessage = security.getString(R.string.pin_alphanumeric_alert);
                                invalidPin = true;
                                break;
                            }
                            invalidPin = false;
                            break;
                        case 1:
                            if (!ScheduleManager.isDigitsOnly(security.newPin)) {
                                security.errorMessage = security.getString(R.string.pin_numeric_alert);
                                invalidPin = true;
                                break;
                            }
                            invalidPin = false;
                            break;
                        case 2:
                            if (!ScheduleManager.isPlainNumeric(security.newPin)) {
                                security.errorMessage = security.getString(R.string.pin_numeric_alpha_alert);
                                invalidPin = true;
                                break;
                            }
                            invalidPin = false;
                            break;
                        default:
                            invalidPin = false;
                            break;
                    }
                } else {
                    invalidPin = false;
                }

                if (invalidPin) {
                    security.showAlert(security.errorMessage);
                    ((EditText) security.findViewById(R.id.txtSecNewPin)).requestFocus();
                } else {
                    String[] values;
                    String[] columns;
                    // PIN and CONFIRM_PIN are written only when both old and new PINs are
                    // non-empty. An old PIN with a blank new PIN that passes the policy, for
                    // example with minimum length 0, updates only REMEMBER_PIN.
                    if (security.oldPin.trim().length() != 0 && security.newPin.trim().length() != 0) {
                        columns = new String[3];
                        values = new String[3];
                        columns[0] = "REMEMBER_PIN";
                        columns[1] = "PIN";
                        columns[2] = "CONFIRM_PIN";
                        values[0] = String.valueOf(security.pinRememberMode);
                        values[1] = security.newPin.trim();
                        values[2] = security.newPin.trim();
                    } else {
                        columns = new String[1];
                        values = new String[1];
                        columns[0] = "REMEMBER_PIN";
                        values[0] = String.valueOf(security.pinRememberMode);
                    }
                    // Result and close happen only if the update returns normally; an exception
                    // skips them, and its text is shown in an alert.
                    dbHelper.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), columns, values);
                    security.setResult(RESULT_OK, null);
                    security.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            security.showAlert(e.toString());
        } finally {
            dbHelper.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = Security.this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        AccountDatabase dbHelper = new AccountDatabase(this);
        try {
            // Only the first row is read. An empty table or a missing column throws before
            // setContentView, so the screen gets no layout and no buttons are wired.
            Cursor cursor = dbHelper.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
            cursor.moveToFirst();
            int rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
            currentPin = cursor.getString(cursor.getColumnIndexOrThrow("PIN"));

            minPassLength = cursor.getInt(cursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
            passComplexity = cursor.getInt(cursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
            cursor.close();

            setContentView(R.layout.security);
            if (rememberPin == 0) {
                ((RadioButton) findViewById(R.id.radioBtnSecPinNever)).setChecked(true);
            } else if (rememberPin == 1) {
                ((RadioButton) findViewById(R.id.radioBtnSecPinDaily)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radioBtnSecPinLaunch)).setChecked(true);
            }

            Button buttonCancel = (Button) findViewById(R.id.btnSecCancel);
            buttonCancel.setOnClickListener(new SecurityCloseClickListener(this));

            Button buttonOk = (Button) findViewById(R.id.btnSecSet);
            buttonOk.setOnClickListener(new SecurityActionClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * One-button alert under the security_label title; OK only dismisses it.
     */
    final void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.security_label)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * Set in onPause before the super call; onDestroy clears ScheduleManager.monthSet only when
     * the screen was not finishing.
     */
    private boolean wasFinishing;

    @Override
    protected void onDestroy() {
        if (!wasFinishing) {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        wasFinishing = this.isFinishing();
        super.onPause();
    }

}
