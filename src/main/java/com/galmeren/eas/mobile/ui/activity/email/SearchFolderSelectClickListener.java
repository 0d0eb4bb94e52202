/*
 * Copies the folder name at mail.folderIndex into folderField when the dialog button is pressed.
 * It reads folderIndex, not the clicked position i.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class SearchFolderSelectClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final SearchMail mail;

	SearchFolderSelectClickListener(SearchMail searchmail)
	{
		super();
		mail = searchmail;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		try
		{
			(new StringBuilder("folderName:")).append(mail.folderNames[mail.folderIndex]);
			(new StringBuilder("folderServerID:")).append(mail.folderServerIds[mail.folderIndex]);
			// An out-of-range index or missing arrays throw; the exception is swallowed and the
			// field keeps its old text.
			mail.folderField.setText(mail.folderNames[mail.folderIndex]);
		}
		catch (Exception exception) { }
	}
}
