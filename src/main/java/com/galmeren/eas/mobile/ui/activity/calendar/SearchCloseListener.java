/*
 * Click handler that unregisters the search screen's screen receiver and then finishes that
 * screen.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class SearchCloseListener implements View.OnClickListener {
    final SearchEvent search;

    SearchCloseListener(SearchEvent s) {
        search = s;
    }

    @Override
    public final void onClick(View arg0) {
        // Any failure to unregister, such as an unregistered receiver, is ignored so finish still
        // runs.
        try{
            search.unregisterReceiver(search.screenReceiver);
        }
        catch( Exception ex ) { }

        search.finish();
    }
}
