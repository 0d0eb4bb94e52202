/*
 * Intercepts every link tapped in a mail's WebView and opens it outside the view. Mailto links
 * start ComposeEmail, and all other URLs go to a browsing activity.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MailWebViewClient extends WebViewClient
{


	final ReadMail mail;

	private MailWebViewClient(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	MailWebViewClient(ReadMail readmail, byte byte0)
	{
		this(readmail);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		if (s != null && s.toLowerCase().startsWith("mailto:"))
		{
			Intent intent = new Intent(mail, ComposeEmail.class);
			Bundle bundle = new Bundle();
			bundle.putInt("COMPOSE_TYPE", 3);
			bundle.putString("GAL_ADDRESS", s.substring(7));
			intent.putExtras(bundle);
			mail.startActivityForResult(intent, 4);
		} else
		{
			Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(s));
			intent1.addCategory("android.intent.category.BROWSABLE");
			intent1.putExtra("com.android.browser.application_id", mail.getPackageName());
			intent1.setFlags(0x80000);
			try
			{
				mail.startActivity(intent1);
			}
			catch (ActivityNotFoundException activitynotfoundexception)
			{
				// If no app can open the URL, the error is only printed and the tap has no visible
				// effect.
				activitynotfoundexception.printStackTrace();
			}
		}
		// Returning true in every case tells the WebView not to load the URL itself.
		return true;
	}
}
