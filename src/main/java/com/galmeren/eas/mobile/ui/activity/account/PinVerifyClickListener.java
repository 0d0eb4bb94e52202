/*
 * Checks the password typed on PasswordEntry against the pin given at construction and counts
 * failures in EASSync.attemptCount. Early failures show a mismatch alert and the one before the
 * limit shows a data-wipe warning. The next failure resets the counters and calls
 * startAccountReset. A match resets the counters and opens PinPrompt with request code 25.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;

final class PinVerifyClickListener implements android.view.View.OnClickListener {
	final PasswordEntry entry;
    final String pin;

	PinVerifyClickListener(PasswordEntry In1, String pin) 
	{
		this.entry = In1;
		this.pin=pin;
	}

	public void onClick(View view)  
	{
		try 
		{
			String mPinSubmitted = ((EditText)this.entry.findViewById(R.id.editTxtPin)).getText().toString();
			
			if ( !this.pin.trim().equals(mPinSubmitted.trim()) ) {
				EASSync.attemptCount++;
				// With deviceWipe 5, attempts 1 to 3 show the mismatch alert, 4 shows the wipe
				// warning, and 5 resets the account.
				if(EASSync.attemptCount <= EASSync.deviceWipe - 2 ) 
				{
					this.entry.unusedFlag = true;
					this.entry.showAlert(this.entry.getString(R.string.password_mismatch));
				} else if(EASSync.attemptCount == EASSync.deviceWipe - 1) {
					
					this.entry.unusedFlag = true;
					this.entry.showAlert(this.entry.getString(R.string.data_wipe));
				} else {
					EASSync.syncStep = 0;
					EASSync.attemptCount = 0;
					PasswordEntry.startAccountReset(this.entry);
				} 
			} else {

				EASSync.attemptCount = 0;
				EASSync.syncStep = 0;
				EASSync.flgOnPause = true;
				EASSync.flgPinSkip = true;
				Intent intent = new Intent(this.entry.context, PinPrompt.class);
				intent.putExtra("IS_PIN", true);
				this.entry.startActivityForResult(intent, 25);
				
			}
		} catch (Exception e)  
		{
			// Any exception, such as a null pin, is handled like a final failure and resets the
			// account.
			e.printStackTrace();
			EASSync.syncStep = 0;
			EASSync.attemptCount = 0;
			PasswordEntry.startAccountReset(this.entry);
		}
	}
}
