/*
 * Shows the license-validation layout and routes its check button to LicenseCheckClickListener.
 * showDialog's OK button is handled by RemoteWipeReceiver. The lifecycle overrides only forward to
 * super.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.galmeren.eas.mobile.ui.activity.R;

public class LicenseValidate extends Activity{
	Button licenseCheckButton;

	DialogCancelListener licenseCallback = new DialogCancelListener(LicenseValidate.this);
	String licenseKey;

	final void showDialog(String message, String title) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message).setPositiveButton(android.R.string.ok, new RemoteWipeReceiver(this))
			.create().show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, which Android requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.licensevalidate);

		licenseCheckButton = (Button)findViewById(R.id.licenseCheck);
		licenseCheckButton.setOnClickListener(new LicenseCheckClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}	
}
