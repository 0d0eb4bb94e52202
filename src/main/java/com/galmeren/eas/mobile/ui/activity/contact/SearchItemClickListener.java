/*
 * Opens ViewContact for a tapped search result, passing SEARCH true and the row position as ID,
 * with the result under request code 2. Taps do nothing while results.resultCount is zero.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

final class SearchItemClickListener implements AdapterView.OnItemClickListener
{
	final ContactSearchLoaderThread loader;

	SearchItemClickListener(ContactSearchLoaderThread loader)
	{
		super();
		this.loader = loader;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		if (loader.results.resultCount == 0) {
			return;
		}
		Intent intent = new Intent(this.loader.results.appContext, ViewContact.class);
		Bundle bnd = new Bundle();
		bnd.putBoolean("SEARCH", true);
		bnd.putInt("ID", position);
		intent.putExtras(bnd);

		loader.results.startActivityForResult(intent, 2);
	}
}
