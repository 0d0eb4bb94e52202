/*
 * Click handler that opens SearchGAL with the extra ACTION set to "email_filters". It starts it
 * for a result with request code 0, so the outcome returns to EmailFilters' result callback.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.contact.SearchGAL;

final class EmailFiltersSearchGalListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        Intent intent = new Intent(activity, SearchGAL.class);
        intent.putExtra("ACTION", "email_filters");
        activity.startActivityForResult(intent, 0);
    }

    final EmailFilters activity;

    EmailFiltersSearchGalListener(EmailFilters emailfilters) {
        this.activity = emailfilters;
    }
}
