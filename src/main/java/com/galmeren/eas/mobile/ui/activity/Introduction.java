/*
 * Intro screen whose done button hands control to OpenUserSelectionListener. When a result comes
 * back for request code 7, the screen passes it on to its own caller and closes. The back key also
 * closes it.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

public class Introduction extends Activity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// Only request code 7 is handled; result codes other than OK and CANCELED leave this
		// screen open.
		case 7:

			if (resultCode == RESULT_OK) {

				setResult(RESULT_OK);
				finish();
			} else if (resultCode == RESULT_CANCELED) {

				setResult(RESULT_CANCELED);
				finish();
			}
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		findViewById(R.id.menulayout);
		Button btnIntroDone = (Button) findViewById(R.id.btnIntroDone);
		btnIntroDone.setOnClickListener(new OpenUserSelectionListener(this, this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// Finishes the screen, then still passes the key on to the superclass.
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
}
