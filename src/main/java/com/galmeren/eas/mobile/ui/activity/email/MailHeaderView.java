/*
 * Builds a whole mail row in its constructor, with no state kept but the mail. A vertical column
 * of sender, subject and date takes all width left over by an optional flag icon on the right.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.R;

import java.util.Date;

/**
 * One row of a mail list: sender, subject and received time. Unread mails (read flag "0") are
 * shown in bold; a flagged mail shows the flag icon. The row's id is its position in the list.
 */
public class MailHeaderView extends LinearLayout {

	final MailMessage mail;

	public MailHeaderView(Context context, MailMessage mail, int position, String policy) {
		super(context);
		this.mail = mail;
		setId(position);
		setOrientation(LinearLayout.HORIZONTAL);
		setPadding(10, 8, 10, 8);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);

		// Example: "\"Sales\" <x>" is cut to "\"Sales\"", then the quotes are stripped below,
		// leaving Sales. A sender starting with "<" has index 0 and is shown whole.
		String from = mail.getFrom();
		// "Name <address>" shows the name only.
		if (from.indexOf("<") > 0)
			from = from.substring(0, from.indexOf("<")).trim();
		TextView fromView = new TextView(context);
		fromView.setText(from.replaceAll("\"", ""));
		fromView.setTextSize(16);
		fromView.setTextColor(Color.BLACK);

		TextView subjectView = new TextView(context);
		subjectView.setText(mail.getSubject());
		subjectView.setTextSize(14);
		subjectView.setTextColor(Color.DKGRAY);
		subjectView.setSingleLine(true);

		TextView dateView = new TextView(context);
		// A date of 0 or less leaves the date line empty.
		if (mail.getDate() > 0)
			dateView.setText(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.SHORT,
					java.text.DateFormat.SHORT).format(new Date(mail.getDate())));
		dateView.setTextSize(12);
		dateView.setTextColor(Color.DKGRAY);

		// Trimmed so a padded " 0" still counts as unread.
		if (mail.getReadFlag().trim().equals("0")) {
			fromView.setTypeface(Typeface.DEFAULT_BOLD);
			subjectView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		texts.addView(fromView);
		texts.addView(subjectView);
		texts.addView(dateView);
		// Width 0 with weight 1 gives the text column all space not taken by the flag icon.
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// Status 2 shows the flag icon, 1 the completed flag; any other status adds no icon.
		if (mail.getFlagStatus() == 2 || mail.getFlagStatus() == 1) {
			ImageView flagView = new ImageView(context);
			flagView.setImageResource(mail.getFlagStatus() == 2 ? R.drawable.flag : R.drawable.flag_complete);
			addView(flagView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
