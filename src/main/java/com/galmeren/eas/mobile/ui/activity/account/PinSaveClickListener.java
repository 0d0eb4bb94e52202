package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

//Validate the PIN entered by the user and save it
final class PinSaveClickListener implements View.OnClickListener {

	final PinPrompt prompt; //Reference to PinPrompt
	final EditText pinField; //Reference to PIN EditText
	final EditText confirmField; //Reference to Confirm PIN EditText
	final int mode; //Validation mode
	/**
	 * When checkValueA and checkValueB are both above zero, blank PIN fields mean the current PIN
	 * is kept, and defaultPin and defaultConfirm are saved instead.
	 */
	final int checkValueA;
	final int checkValueB;
	final String defaultPin;
	final String defaultConfirm;

	PinSaveClickListener(PinPrompt pinPrompt, EditText editText,
			EditText editText2, int mode, int checkValueA, int checkValueB,
			String defaultPin, String defaultConfirm) {
		super();
		prompt = pinPrompt;
		pinField = editText;
		confirmField = editText2;
		this.mode = mode;
		this.checkValueA = checkValueA;
		this.checkValueB = checkValueB;
		this.defaultPin = defaultPin;
		this.defaultConfirm = defaultConfirm;
	}

	//Handle onClick event for Save PIN button
	@Override
	public final void onClick(View currentView) {
		try {
			String message; //Error message passed on to the error dialog popup 
			// Cleared before validatePin so that a failure from an earlier click does not carry
			// over into this one.
			PinPrompt.hasError = false;

			String newPin = pinField.getText().toString(); //User entered PIN value
			String confirmPin = confirmField.getText().toString(); //User entered Confirm PIN value

			//Validate if the values entered are correct
			message = PinPrompt.validatePin(prompt, mode, newPin.trim(),
					confirmPin.trim());
			//If user didn't change PIN while changing PIN mode, 
			//No need to validate & save new values and just save the policy information!
			if (newPin.trim().length() == 0 && confirmPin.trim().length() == 0
					&& checkValueA > 0 && checkValueB > 0) {
				//Reset the verified flag to false as we do not want to change PIN
				PinPrompt.hasError = false;
				//Assign old PIN to PIN & Confirm PIN values to avoid overwriting to null
				newPin = defaultPin;
				confirmPin = defaultConfirm;
			}
			// hasError is false here in two cases: validation passed, or both fields were blank
			// with both check values above zero. The blank case overrides any validation message.
			if (!PinPrompt.hasError) { //If validated successfully, clear the PIN skip flag and set resumeSkip
				EASSync.flgPinSkip = false;
				prompt.resumeSkip = true;
			}
			//hasError is true only if the validation fails
			if (PinPrompt.hasError) {
				//Alert the user with error message received from validation
				new AlertDialog.Builder(prompt.context).setTitle(
						R.string.pin_security_label).setIcon(
						android.R.drawable.ic_dialog_alert).setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new PinFocusClickListener(this)).create()
						.show();
			} else {//No errors found, save the settings to database
				//Set the PIN mode according to selection of Change Mode radio buttons
				if (prompt.radioLaunch.isChecked()) {
					// Mapping: launch 0, one 1, three 3, five 5, daily 24. If no radio button is
					// checked, rememberPin keeps its earlier value.
					prompt.rememberPin = 0;
				} else if (prompt.radioOne.isChecked()) {
					prompt.rememberPin = 1;
					// Only the "one" option also sets passwordExpiration to 1. The other options
					// leave it unchanged.
					prompt.passwordExpiration = 1;
				} else if (prompt.radioThree.isChecked()) {
					prompt.rememberPin = 3;
				} else if (prompt.radioFive.isChecked()) {
					prompt.rememberPin = 5;
				} else if (prompt.radioDaily.isChecked()) {
					prompt.rememberPin = 24;
				}
				//Get today's date from Calendar for last successful change of PIN
				String today = String.valueOf(Calendar.getInstance().get(
						Calendar.DATE));

				//Construct database fields and store data
				String[] fields = { "PIN", "CONFIRM_PIN", "LAST_LOGIN",
						"REMEMBER_PIN", "HAS_NEW_POLICY" };
				// LAST_LOGIN gets only the day of the month from Calendar.DATE, e.g. "9" on the
				// ninth. Values pair with fields by index: REMEMBER_PIN stores rememberPin and
				// HAS_NEW_POLICY is cleared to "0".
				String[] values = { newPin, confirmPin, today,
						String.valueOf(prompt.rememberPin), "0" };
				AccountDatabase accountDatabase = new AccountDatabase(
						prompt.context);
				// close() runs in finally, but an updateRecord failure still propagates to the
				// outer catch and setKeepSession.
				try {
					accountDatabase.updateRecord(
							"DB_EAS_ACCOUNT" + HashUtil.keyHash(),
							fields, values);
				}
				finally {
					//Irrespective of DB success or failure, close the DB
					accountDatabase.close();
				}

				// The account file is written and AccountSaveSuccess opened when this is not a PIN
				// entry, when there is no PIN, or when action is 31. Otherwise the activity
				// returns at once.
				if (!EASSync.flgPinEntry || EASSync.flgNoPin
						|| prompt.action == 31) {
					PinPrompt pinPrompt = prompt;
					accountDatabase = new AccountDatabase(pinPrompt);
					try {
						//Write the current account settings to the account file
						StringBuffer sb = new StringBuffer();
						// Queried after the update above, so the PIN column already holds the new
						// value. Only the first row is read.
						Cursor cursor = accountDatabase.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());

						cursor.moveToFirst();
						// Ten columns in this fixed order, each followed by a 0x1D group
						// separator, the last one included, e.g. "server␝1␝user␝...␝0␝". Anything
						// that reads the file depends on this order.
						sb.append(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("SSL")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("PIN")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("IGNORE_SSL")))
									.append('\u001d').append(cursor.getString(cursor.getColumnIndexOrThrow("REMEMBER_PIN")))
									.append('\u001d');
								cursor.close();
						// The text goes to a temporary file in the same directory, which is then
						// renamed onto the account file name, so the account file is replaced as a
						// whole.
						try {
							//Write to a temporary file and rename it to the account file
							File file = File.createTempFile(HashUtil.keyHash()+"account.txt", null, 
									new File(prompt.getApplicationInfo().dataDir));
							FileWriter fstream = new FileWriter(file);
							BufferedWriter out = new BufferedWriter(fstream);
							out.write(sb.toString());
							out.close();
							file.renameTo(new File(prompt.getApplicationInfo().dataDir, HashUtil.keyHash()+"account.txt"));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						// Failures while building or writing the file are only logged, and the
						// success screen is still launched.
						e.printStackTrace();
					} finally {
						accountDatabase.close();
					}
					//	Launch AccountSaveSuccess.class by passing current settings
					Intent accountSaveSuccessIntent = new Intent(prompt.context,
							AccountSaveSuccess.class);
					accountSaveSuccessIntent.putExtras(prompt.getSyncSettings());
					prompt.startActivityForResult(accountSaveSuccessIntent,
							1);
				} else {
					//Reset the PIN entry flag and exit this activity
					EASSync.flgPinEntry = false;
					// -1 is Activity.RESULT_OK.
					prompt.setResult(-1);
					prompt.finish();
				}
			}
		} 
		//Catch any exception and report the failure
		catch (Exception e) {
			e.printStackTrace();
			// Any exception from validation, the database update or the activity launches ends up
			// here.
			PinPrompt.setKeepSession();
		}
	}

}
