/*
 * Builds the contact screen in code from the entry GALContactList left in selectedEntry: text
 * lines, one check box per phone and address, then the SMS, Call and Compose buttons in a scroll
 * view. Each button starts enabled only when boxes of its kind exist. Every box's change listener
 * receives the counts and buttons it needs, and the listeners call back into toggleBoxes, addPhone
 * and showMessage. The wipe receiver is registered in onResume and removed in onStop.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;

import java.util.ArrayList;

/**
 * Shows one corporate directory (GAL) hit, GALContactList.selectedEntry. Each phone number is a
 * check box with id 10000 + n and the text "Label: number"; each e-mail address a check box with id
 * 20000 + n. Checking a phone clears the addresses and the other way round. The buttons send an
 * SMS to the checked numbers, call the one checked number, or compose a mail to the checked
 * addresses.
 */
public class DisplayContact extends Activity {
	/** The checked numbers joined by commas, as SendSMS takes them under "PHONE". */
	static String phoneNumbers = "";

	/**
	 * Indexed by a number's slot in getPhones(), not by its box number, so an empty slot still
	 * leaves the next slot with its own label.
	 */
	private static final String[] PHONE_LABELS = {"Fax", "Home", "Mobile", "Other", "Work"};

	ContactRecord galEntry = null;
	String[] emails = new String[0];
	boolean hasEmails = false;
	boolean hasPhones = false;
	BroadcastReceiver wipeReceiver = new DisplayContactFinishReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		galEntry = GALContactList.selectedEntry;
		// Without an entry the screen closes before any view is built.
		if (galEntry == null) {
			finish();
			return;
		}
		// Reset on entry; addPhone sets it again just before leaving for the dialer.
		EASSync.flgOnPause = false;

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		addText(layout, galEntry.getFullName());
		addText(layout, galEntry.getJobTitle());
		addText(layout, galEntry.getCompanyName());
		addText(layout, galEntry.getOfficeLocation());

		String[] phones = galEntry.getPhones();
		int phoneCount = 0;
		for (int i = 0; i < phones.length; i++) {
			// Only non-empty numbers get a box, so box ids stay contiguous: phones {"", "555", "",
			// "777", ""} give 10000 "Home: 555" and 10001 "Other: 777".
			if (phones[i].trim().length() > 0) {
				CheckBox box = new CheckBox(this);
				box.setId(10000 + phoneCount);
				box.setText(PHONE_LABELS[i] + ": " + phones[i].trim());
				layout.addView(box);
				phoneCount++;
			}
		}
		ArrayList<String> addresses = new ArrayList<String>();
		String[] all = galEntry.getEmails();
		for (int i = 0; i < all.length; i++) {
			if (all[i].trim().length() > 0) {
				addresses.add(all[i].trim());
			}
		}
		// emails keeps only trimmed, non-empty addresses, so box 20000 + i always shows emails[i].
		emails = addresses.toArray(new String[addresses.size()]);
		for (int i = 0; i < emails.length; i++) {
			CheckBox box = new CheckBox(this);
			box.setId(20000 + i);
			box.setText(emails[i]);
			layout.addView(box);
		}
		hasPhones = phoneCount > 0;
		hasEmails = emails.length > 0;

		Button smsButton = addButton(layout, R.string.menu_sms);
		Button callButton = addButton(layout, R.string.menu_call);
		Button composeButton = addButton(layout, R.string.menu_compose_mail);
		smsButton.setOnClickListener(new SendSelectedNumbersListener(this, phoneCount, this));
		callButton.setOnClickListener(new SelectContactClickListener(this, phoneCount));
		composeButton.setOnClickListener(new ComposeEmailClickListener(this, emails.length));
		smsButton.setEnabled(hasPhones);
		callButton.setEnabled(hasPhones);
		composeButton.setEnabled(hasEmails);
		// Listeners are attached last because they take the buttons created above.
		for (int i = 0; i < phoneCount; i++) {
			((CheckBox) layout.findViewById(10000 + i)).setOnCheckedChangeListener(
					new PhoneCheckChangeListener(this, emails.length, phoneCount, composeButton, callButton));
		}
		for (int i = 0; i < emails.length; i++) {
			((CheckBox) layout.findViewById(20000 + i)).setOnCheckedChangeListener(
					new EmailCheckChangeListener(this, phoneCount, smsButton, callButton));
		}

		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	private void addText(LinearLayout layout, String text) {
		if (text.trim().length() > 0) {
			TextView view = new TextView(this);
			view.setText(text.trim());
			layout.addView(view);
		}
	}

	private Button addButton(LinearLayout layout, int textId) {
		Button button = new Button(this);
		button.setText(textId);
		layout.addView(button);
		return button;
	}

	/** Clears the check boxes with ids base to base + count - 1. */
	final void toggleBoxes(int base, int count) {
		// Only checked boxes are set, so unchecked ones fire no change listener; ids with no box
		// are skipped.
		for (int i = 0; i < count; i++) {
			CheckBox box = (CheckBox) findViewById(base + i);
			if (box != null && box.isChecked()) {
				box.setChecked(false);
			}
		}
	}

	/** The digits of a number, with a leading '+' kept. */
	static String cleanNumber(String number) {
		String trimmed = number.trim();
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < trimmed.length(); i++) {
			char c = trimmed.charAt(i);
			// A '+' is kept only before the first digit: " +1 (555) 12-34 " gives "+15551234",
			// while "555+1" gives "5551".
			if (Character.isDigit(c) || (c == '+' && digits.length() == 0)) {
				digits.append(c);
			}
		}
		return digits.toString();
	}

	/** Calls the number of a phone box text ("Label: number"). */
	final void addPhone(String phone) {
		// Takes the text after the first colon; with no colon indexOf gives -1, so the whole text
		// is used. "Mobile: 555-1234" calls 5551234, and a number with no digits places no call.
		String number = cleanNumber(phone.substring(phone.indexOf(":") + 1));
		if (number.length() > 0) {
			EASSync.flgOnPause = true;
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
		}
	}

	final void showMessage(int messageId) {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.contact_list).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).create().show();
	}

	final void showError(int messageId) {
		showMessage(messageId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A failed unregister, such as for a receiver that is not registered, is ignored.
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}
}
