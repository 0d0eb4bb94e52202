/*
 * Checks a PIN typed on the pause screen against oldPin, the PIN given at construction. A mismatch
 * adds one to EASSync.syncStep; while deviceWipe is still above that count, it marks
 * entry.verified and shows a mismatch alert, and once the count reaches deviceWipe it opens
 * PasswordEntry. A match resets the counter and records today's day of month as LAST_LOGIN. It
 * then either goes on to PinPrompt when entry.hasNewPolicy is 1 or finishes with result -1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

final class PausePinVerifyClickListener implements
		android.view.View.OnClickListener {

	final PausePinEntry entry;
	final EditText pinField;
	final String oldPin;

	PausePinVerifyClickListener(PausePinEntry pausepinentry, EditText edittext,
			String s) {
		entry = pausepinentry;
		pinField = edittext;
		oldPin = s;
	}

	public final void onClick(View view) {
		try {
			String newPin = pinField.getText().toString();
			(new StringBuilder("mPin: ")).append(newPin.trim()).toString();
			(new StringBuilder("mDBOldPin: ")).append(oldPin).toString();
			// Both sides are trimmed, so spaces around the typed PIN are ignored; a null oldPin
			// throws here and the outer catch swallows it, leaving the screen as it was.
			if (!oldPin.trim().equals(newPin.trim())) {
				EASSync.syncStep++;
				(new StringBuilder("EASSync.iDeviceWipe: ")).append(
						EASSync.deviceWipe).toString();
				(new StringBuilder("EASSync.iDeviceWipeCount: ")).append(
						EASSync.syncStep).toString();
				// With deviceWipe 3, the first wrong PIN makes syncStep 1 and the second makes 2,
				// and both show the alert; the third makes 3 and opens PasswordEntry.
				if (EASSync.deviceWipe > EASSync.syncStep) {
					entry.verified = true;
					if (EASSync.deviceWipe > EASSync.syncStep) {
						entry.showAlert(entry
								.getString(R.string.pin_mismatch));
					} else {
						PausePinEntry pausepinentry = entry;
						String s1 = entry.getString(R.string.pin_mismatch_first)
								+ " "
								+ EASSync.syncStep
								+ " "
								+ entry.getString(R.string.pin_mismatch_second);
						(new android.app.AlertDialog.Builder(pausepinentry))
								.setTitle(
										pausepinentry
												.getString(R.string.security_label))
								.setMessage(s1)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.ok,
										new PausePinRetryDialogListener(
												pausepinentry)).create()
								.show();
					}
				} else {
					Intent intent = new Intent(entry.context, PasswordEntry.class);
					entry.startActivityForResult(intent, 1);
				}
				((EditText) entry.findViewById(R.id.editTxtPin))
						.requestFocus();
			} else {
				// On success, monthSet is raised and flgOnPause and the failure counter are
				// cleared before the database write.
				ScheduleManager.monthSet = true;
				EASSync.flgOnPause = false;
				EASSync.syncStep = 0;
				(new StringBuilder("11EASSync.iPass_Exp: ")).append(
						EASSync.passwordExpiration).toString();
				// Calendar field 5 is DAY_OF_MONTH, so LAST_LOGIN holds only a day number such as
				// "17", not a full date.
				String s2 = String.valueOf(Calendar.getInstance().get(5));
				String as1[] = { "LAST_LOGIN" };
				String as2[] = { s2 };
				AccountDatabase accountdatabase = new AccountDatabase(
						entry.context);
				try {
					accountdatabase.updateRecord((new StringBuilder(
							"DB_EAS_ACCOUNT")).append(
							HashUtil.keyHash()).toString(), as1, as2);
				} finally {
					// close runs in finally, so the database is released even if updateRecord
					// throws.
					accountdatabase.close();
				}
				// A pending policy resets both counters, sets flgOnPause and flgPinEntry, and goes
				// on to PinPrompt with request code 1 instead of the 25 that
				// PausePinMessageHandler uses.
				if (entry.hasNewPolicy == 1) {
					EASSync.attemptCount = 0;
					EASSync.syncStep = 0;
					EASSync.flgOnPause = true;
					EASSync.flgPinEntry = true;
					Intent intent1 = new Intent(entry.context, PinPrompt.class);
					intent1.putExtra("IS_PIN", true);
					entry.startActivityForResult(intent1, 1);
				} else {
					entry.setResult(-1);
					entry.finish();
				}
			}
		} catch (Exception exception) {
		}
	}
}
