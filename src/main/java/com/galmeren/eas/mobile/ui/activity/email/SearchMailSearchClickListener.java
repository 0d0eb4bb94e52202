package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

/**
 * Handles the search button. The search itself goes through SearchMail.validateAndSearch on the thread
 * that delivered the click.
 */
final class SearchMailSearchClickListener implements View.OnClickListener {
    final SearchMail searchMail;

    SearchMailSearchClickListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onClick(final View view) {
        new StringBuilder("sStartDate: ").append(this.searchMail.startIso);
        new StringBuilder("sEndDate: ").append(this.searchMail.endIso);
        new StringBuilder("mStartDate: ").append(this.searchMail.startRaw);
        new StringBuilder("mEndDate: ").append(this.searchMail.endRaw);
        SearchMail.validateAndSearch(this.searchMail);
    }
}
