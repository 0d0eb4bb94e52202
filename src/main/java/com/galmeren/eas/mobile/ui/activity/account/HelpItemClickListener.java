package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.mobile.ui.activity.R;

import java.util.Locale;

/**
 * A help topic opens the help pages in the browser; help_url's %lang% and %region% are filled
 * from the default locale, as in the settings help dialog.
 */
final class HelpItemClickListener implements AdapterView.OnItemClickListener {
	final Help owner;

	HelpItemClickListener(Help owner) {
		this.owner = owner;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Locale loc = Locale.getDefault();
		String url = owner.getString(R.string.help_url)
				.replace("%lang%", loc.getLanguage().toLowerCase())
				.replace("%region%", loc.getCountry().toLowerCase());
		owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
