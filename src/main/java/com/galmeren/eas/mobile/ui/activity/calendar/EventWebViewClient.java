/*
 * Intercepts links tapped in an event's web view and routes them by scheme. A mailto link opens
 * the compose screen addressed to the rest of the link. An http or email link opens the in-app web
 * viewer, and a tel link opens the dialer. Each handled link returns true so the WebView does not
 * load it itself; any other link returns false and loads normally.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galmeren.eas.mobile.ui.activity.email.ComposeEmail;
import com.galmeren.eas.mobile.ui.activity.email.WebViewDisplay;

final class EventWebViewClient extends WebViewClient {
	final CalendarDayEventView owner;

	EventWebViewClient(CalendarDayEventView calendarDayEventView) {
		owner = calendarDayEventView;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url){
		if(url.startsWith("mailto:")) {
			Intent composeEmail = new Intent(owner,ComposeEmail.class);
			Bundle b = new Bundle();
			b.putInt("COMPOSE_TYPE", 3);
			b.putString("GAL_ADDRESS", url.substring(7));
			composeEmail.putExtras(b);
			composeEmail.putExtra("EMAIL", owner.accountEmail);
			owner.startActivityForResult(composeEmail, 5);
			return true;
		}
		else if(url.startsWith("http:")){
			Intent webView = new Intent(owner,WebViewDisplay.class);
			webView.putExtra("URL",url);
			webView.putExtra("EMAIL", owner.accountEmail);
			owner.startActivityForResult(webView, 5);
			return true;
		}
		else if(url.startsWith("tel:")){
			owner.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
			return true;
		}
		else if(url.startsWith("email:")){
			// String.replace swaps every occurrence, e.g. email:host/page becomes http:host/page.
			url = url.replace("email:", "http:");
			Intent webView = new Intent(owner,WebViewDisplay.class);
			webView.putExtra("URL",url);
			webView.putExtra("EMAIL", owner.accountEmail);
			owner.startActivityForResult(webView, 5);
			return true;
		}
		else return false;
	}
}
