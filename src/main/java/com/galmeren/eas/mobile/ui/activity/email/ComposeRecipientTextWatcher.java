/*
 * Watches recipient text while composing a mail and, after each change, updates the compose
 * screen's state and starts a delayed lookup for the address being typed. It reveals the Cc and
 * Bcc rows once they hold text and recomputes isStuffed and isDraft from all five fields. It then
 * takes the text of the focused recipient field, cuts it down to the fragment after its separators
 * and stores the fragment in the static ComposeEmail.pendingSyncData. A fragment of three or more
 * characters restarts email.timer with a PollTimerTask. Focused text under three characters clears
 * the shared suggestion results instead.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.LinearLayout;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.contact.GALContactList;

import java.util.Timer;

final class ComposeRecipientTextWatcher
	implements TextWatcher
{
	final ComposeEmail email;

	ComposeRecipientTextWatcher(ComposeEmail composeemail)
	{
		super();
		email = composeemail;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// Compose types outside -1..3 skip all the work below and only mark the message as a
		// draft.
		if (email.composeType < -1 || email.composeType > 3)
		{
			email.isDraft = true;
		}
		else
		{
			// This watcher only ever reveals the Cc and Bcc rows and never hides them; 0 is
			// View.VISIBLE.
			if (email.ccView.getText().toString().trim().length() > 0)
			{
				((LinearLayout) email.findViewById(R.id.ccLayout)).setVisibility(0);
				email.findViewById(R.id.ccDivider).setVisibility(0);
			}
			if (email.bccView.getText().toString().trim().length() > 0)
			{
				((LinearLayout) email.findViewById(R.id.bccLayout)).setVisibility(0);
				email.findViewById(R.id.bccDivider).setVisibility(0);
			}
			if (email.toView.getText().toString().trim().length() > 0 || email.ccView.getText().toString().trim().length() > 0 || email.bccView.getText().toString().trim().length() > 0 || email.subjectField.getText().toString().trim().length() > 0 || email.bodyField.getText().toString().trim().length() > 0)
				email.isStuffed = true;
			else
				email.isStuffed = false;
			// A message with text counts as a draft unless the launching intent carries
			// SLIDED=true; an empty message is never a draft here.
			if (email.isStuffed && !email.getIntent().getBooleanExtra("SLIDED", false))
				email.isDraft = true;
			else
				email.isDraft = false;
			StringBuilder stringbuilder = new StringBuilder();
			// Only the focused recipient field is read; with none focused the builder stays empty
			// and the else branch below clears the suggestions.
			if (email.toView.isFocused())
				stringbuilder.append(email.toView.getText().toString().trim());
			else
			if (email.ccView.isFocused())
				stringbuilder.append(email.ccView.getText().toString().trim());
			else
			if (email.bccView.isFocused())
				stringbuilder.append(email.bccView.getText().toString().trim());
			if (stringbuilder.toString().length() >= 3)
			{
				// keep only the part after the last separator
				if (stringbuilder.toString().contains(",") || stringbuilder.toString().contains(";") || stringbuilder.toString().contains(" "))
				{
					String s2;
					do
					{
						s2 = null;
						if (stringbuilder.indexOf(",") >= 0)
							s2 = stringbuilder.substring(1 + stringbuilder.indexOf(","), stringbuilder.length());
						else
						if (stringbuilder.toString().indexOf(";") >= 0)
							s2 = stringbuilder.substring(1 + stringbuilder.indexOf(";"), stringbuilder.length());
						else
						if (stringbuilder.toString().indexOf(" ") >= 0)
							s2 = stringbuilder.substring(1 + stringbuilder.indexOf(" "), stringbuilder.length());
						if (s2 == null || s2.length() <= 0)
						{
							stringbuilder = null;
						}
						else
						{
							stringbuilder.replace(0, stringbuilder.length(), "");
							stringbuilder.append(s2);
						}
					} while (stringbuilder != null && stringbuilder.length() >= 3 && (stringbuilder.toString().contains(",") || stringbuilder.toString().contains(";") || stringbuilder.toString().contains(" ")));
				}
				// A null or emptied builder leaves an empty pending string, which is too short to
				// schedule a lookup.
				if (stringbuilder != null && stringbuilder.length() > 0)
					ComposeEmail.pendingSyncData = stringbuilder.toString();
				else
					ComposeEmail.pendingSyncData = "";
				if (ComposeEmail.pendingSyncData != null && ComposeEmail.pendingSyncData.length() >= 3)
				{
					// Cancelling the previous timer before making a new one means a burst of
					// typing leaves at most the latest task pending, 100 ms after the last change.
					if (email.timer != null)
						email.timer.cancel();
					email.timer = new Timer();
					email.timer.schedule(new PollTimerTask(this), 100L);
				}
			}
			else
			{
				// These static results are shared with GALContactList and ComposeEmail and are
				// cleared whenever the focused text is under three characters.
				GALContactList.galResults = null;
				ComposeEmail.galSuggestions = null;
			}
		}
	}
}
