/*
 * Click listener that opens the search form's dialog with id 0 and then moves focus to the folder
 * field.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class SearchMailDialogClickListener implements View.OnClickListener {
    final SearchMail searchMail;

    SearchMailDialogClickListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onClick(final View view) {
        this.searchMail.showDialog(0);
        this.searchMail.folderField.requestFocus();
    }
}
