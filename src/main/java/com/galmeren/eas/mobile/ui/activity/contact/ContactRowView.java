/*
 * Builds one row of the contact list, with a bold name on the left and the phone text on the
 * right. The name's colour depends on where the row's account email sits in
 * UniversalContacts.accountEmails. setNameWithStatus reapplies the same mapping when a row is
 * reused, so both switches must be changed together.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactRowView extends RelativeLayout {
	final UniversalContacts contacts;

	public ContactRowView(UniversalContacts contacts, Context context,
			String name, String status, String phone, int id) {
		super(context);
		nameView = null;
		phoneView = null;
		this.contacts = contacts;

		int width = getWidth();
		width /= 2;

		nameView = new TextView(context);
		nameView.setTextSize(18F);
		nameView.setText(name);
		nameView.setHorizontallyScrolling(true);
		nameView.setTypeface(nameView.getTypeface(), 1);

		// indexOf gives -1 when the email is absent, and that case and index 0 both give white,
		// while 1 gives green and 2 gives yellow. For example, an email that is the list's second
		// entry yields index 1 and a green name.
		switch (UniversalContacts.accountEmails.indexOf(status)) {
		default:
			nameView.setTextColor(-1);
			break;

		case 0:
			nameView.setTextColor(-1);
			break;

		case 1:
			nameView.setTextColor(-16711936);
			break;

		case 2:
			nameView.setTextColor(-256);
			break;
		}

		nameView.setMinHeight(40);
		nameView.setGravity(19);
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameView.setMarqueeRepeatLimit(-1);
		nameView.setSingleLine();
		nameView.setId(25);

		// Wrap-content width, 45 pixels high and aligned to the parent's left edge; id 25 lets the
		// phone view be placed relative to the name.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, 45);
		layoutParams.leftMargin = 15;
		layoutParams.addRule(9);
		addView(nameView, layoutParams);

		phoneView = new TextView(context);
		phoneView.setText(phone);
		phoneView.setTextSize(18F);
		phoneView.setMinHeight(40);
		phoneView.setTextColor(-1);
		phoneView.setGravity(21);
		phoneView.setTypeface(phoneView.getTypeface(), 1);
		phoneView.setId(50);

		layoutParams = new RelativeLayout.LayoutParams(width, 45);
		// Placed to the right of the name view (id 25) and pinned to the parent's right edge.
		layoutParams.addRule(1, 25);
		layoutParams.addRule(11);
		layoutParams.rightMargin = 15;
		addView(phoneView, layoutParams);

		setId(id);
	}

	public final void setPhone(String phone) {
		phoneView.setText(phone);
	}

	public final void setNameWithStatus(String name, String email) {
		switch (UniversalContacts.accountEmails.indexOf(email)) {
		default:
			nameView.setTextColor(-1);
			break;

		case 0:
			nameView.setTextColor(-1);
			break;

		case 1:
			nameView.setTextColor(-16711936);
			break;

		case 2:
			nameView.setTextColor(-256);
			break;
		}

		nameView.setText(name);
	}

	private TextView nameView;
	private TextView phoneView;
}
