/*
 * Click listener for the end date field. It sets endDateChanged and clears startDateChanged, so
 * the next picked date goes into the end fields. It then opens dialog 2 and focuses that field.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class SearchMailModifiedDateClickListener implements View.OnClickListener {
    final SearchMail searchMail;

    SearchMailModifiedDateClickListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onClick(final View view) {
        this.searchMail.endDateChanged = true;
        this.searchMail.startDateChanged = false;
        this.searchMail.showDialog(2);
        this.searchMail.endDateField.requestFocus();
        this.searchMail.endDateField.requestFocusFromTouch();
    }
}
