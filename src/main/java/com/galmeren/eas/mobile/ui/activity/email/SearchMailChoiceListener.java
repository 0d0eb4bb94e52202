/*
 * Dialog choice listener that stores the dialog list's checked position as the search form's
 * folder index. It reads the checked item from the dialog's list view, not from the click position
 * passed in.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class SearchMailChoiceListener implements DialogInterface.OnClickListener {
    final SearchMail searchMail;

    SearchMailChoiceListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onClick(final DialogInterface diDialog, final int iPosition) {
        final AlertDialog alertDialog = (AlertDialog) diDialog;
        this.searchMail.folderIndex = alertDialog.getListView().getCheckedItemPosition();
        new StringBuilder("onClick iPosition: ").append(this.searchMail.folderNames[this.searchMail.folderIndex]);
    }
}
