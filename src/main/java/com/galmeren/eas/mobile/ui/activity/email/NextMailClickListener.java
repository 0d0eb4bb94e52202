/*
 * Moves to the next mail of EmailBox.currentBox by starting a new ReadMail for index mailIndex + 1
 * with the folder extras, then finishing the current screen.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class NextMailClickListener
	implements android.view.View.OnClickListener
{
	final ReadMail mail;

	NextMailClickListener(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void onClick(View view)
	{
		// With 5 items and mailIndex 3 this opens index 4; at index 4, the last one, nothing
		// happens.
		if (EmailBox.currentBox != null && EmailBox.currentBox.items != null && ReadMail.mailIndex < EmailBox.currentBox.items.length - 1)
		{
			Intent intent = new Intent(mail, com.galmeren.eas.mobile.ui.activity.email.ReadMail.class);
			Bundle bundle = new Bundle();
			// A folder path equal to Inbox in any letter case selects tab_inbox; every other
			// folder uses tab_server.
			if (EmailBox.currentBox.folderPath().equalsIgnoreCase("Inbox"))
				bundle.putString("FOLDER", "tab_inbox");
			else
				bundle.putString("FOLDER", "tab_server");
			bundle.putString("FOLDER_PATH", EmailBox.currentBox.folderPath());
			bundle.putString("MAILID", String.valueOf(ReadMail.mailIndex + 1));
			intent.putExtras(bundle);
			mail.startActivity(intent);
			// Finishing after starting the new screen replaces this message rather than stacking
			// it in the back stack.
			mail.finish();
		}
	}
}
