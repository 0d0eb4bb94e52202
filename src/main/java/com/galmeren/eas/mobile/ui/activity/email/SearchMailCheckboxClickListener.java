/*
 * Click listener that moves touch-mode focus to the search form's subfolder checkbox; the clicked
 * view itself is not used.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class SearchMailCheckboxClickListener implements View.OnClickListener {
    final SearchMail searchMail;

    SearchMailCheckboxClickListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onClick(final View view) {
        this.searchMail.subfolderCheck.requestFocusFromTouch();
    }
}
