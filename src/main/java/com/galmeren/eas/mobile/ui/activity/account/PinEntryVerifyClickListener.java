/*
 * Unlocks the PinEntry screen by looking up the typed PIN in PinEntry.pinToEmail, a static map
 * from PIN to account email that loadAccountPins fills on demand. An unknown PIN adds one failure
 * to EASSync.syncStep; it shows dialog 2 while deviceWipe is above that count and opens
 * PasswordEntry once the count reaches it. A known PIN selects that account in HashUtil.key,
 * resets the counter and writes the day of month as LAST_LOGIN. It then opens PinPrompt for a new
 * policy or returns result -1.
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

final class PinEntryVerifyClickListener implements
		android.view.View.OnClickListener {
	final PinEntry entry;
	final EditText pinField;

	PinEntryVerifyClickListener(PinEntry pinentry, EditText edittext) {
		entry = pinentry;
		pinField = edittext;
	}

	public final void onClick(View view) {
		String newPin = pinField.getText().toString();
		// The map is static, so it is filled on the first click and reused by later clicks and
		// instances while it stays non-null.
		if (PinEntry.pinToEmail == null) {
			entry.loadAccountPins();
		}
		// The lookup uses the trimmed PIN, so " 1234 " finds the same account as "1234"; one PIN
		// key maps to a single email.
		if (PinEntry.pinToEmail.get(newPin.trim()) == null) {

			EASSync.syncStep++;
			(new StringBuilder("EASSync.iDeviceWipe: ")).append(
					EASSync.deviceWipe).toString();
			(new StringBuilder("EASSync.iDeviceWipeCount: ")).append(
					EASSync.syncStep).toString();
			// With deviceWipe 5, failures 1 to 4 show dialog 2; the fifth makes syncStep 5 and
			// opens PasswordEntry.
			if (EASSync.deviceWipe > EASSync.syncStep) {
				entry.verified = true;
				if (EASSync.deviceWipe > EASSync.syncStep) {
					entry.showDialog(2);
				} else {
					PinEntry pinentry = entry;
					String s1 = entry.getString(R.string.pin_mismatch_first)
							+ " "
							+ EASSync.syncStep
							+ " "
							+ entry.getString(R.string.pin_mismatch_second);
					(new android.app.AlertDialog.Builder(pinentry))
							.setTitle(
									pinentry
											.getString(R.string.security_label))
							.setMessage(s1)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(android.R.string.ok,
									new PinEntryRetryDialogListener(pinentry))
							.create().show();
				}
			} else {
				Intent intent = new Intent(entry.context,
						PasswordEntry.class);
				entry.startActivityForResult(intent, 1);
			}
			((EditText) entry.findViewById(R.id.editTxtPin)).requestFocus();

		} else {
			// HashUtil.key is set before keyHash() is called below to name the account record that
			// gets LAST_LOGIN.
			HashUtil.key = (String) PinEntry.pinToEmail.get(newPin.trim());
			ScheduleManager.monthSet = true;
			EASSync.flgNoPinPrompt = true;
			EASSync.syncStep = 0;
			(new StringBuilder("EASSync.iPass_Exp: ")).append(
					EASSync.passwordExpiration).toString();
			// Field 5 is DAY_OF_MONTH, so only the day number, for example "17", is stored.
			String s2 = String.valueOf(Calendar.getInstance().get(5));
			String as1[] = { "LAST_LOGIN" };
			String as2[] = { s2 };
			AccountDatabase accountdatabase = new AccountDatabase(
					entry.context);
			try {
				accountdatabase.updateRecord(
						(new StringBuilder("DB_EAS_ACCOUNT")).append(
								HashUtil.keyHash()).toString(), as1, as2);
			} finally {
				// close is in finally, so the database is released even when the update throws.
				accountdatabase.close();
			}
			if (EASSync.flgOnPause) {
				EASSync.flgOnPause = false;
			}
			// Only a value of exactly 1 chains to PinPrompt with request code 1; any other value
			// ends the screen with result -1.
			if (entry.hasNewPolicy == 1) {
				EASSync.attemptCount = 0;
				EASSync.syncStep = 0;
				EASSync.flgPinEntry = true;
				Intent intent1 = new Intent(entry.context,
						PinPrompt.class);
				intent1.putExtra("IS_PIN", true);
				entry.startActivityForResult(intent1, 1);
			} else {
				entry.setResult(-1);
				entry.finish();
			}
		}
	}
}
