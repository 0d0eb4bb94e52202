/*
 * Reads which row of the dialog's list is checked and stores it as dpDayMode. Row 0 is tested
 * first, so it wins over rows 1 and 2 if several are checked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

final class ListSelectionListener implements DialogInterface.OnClickListener {
    final Customschedule settings;

    ListSelectionListener(Customschedule settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ListView list = ((AlertDialog) dialog).getListView();
        list.getCheckedItemPositions();
        // A position that is not recorded reads as false, so with no row checked dpDayMode keeps
        // its previous value.
        if (list.getCheckedItemPositions().get(0)) {
            settings.dpDayMode = 0;
        } else if (list.getCheckedItemPositions().get(1)) {
            settings.dpDayMode = 1;
        } else if (list.getCheckedItemPositions().get(2)) {
            settings.dpDayMode = 2;
        }

        new StringBuilder("idpSelected...........").append(
                settings.dpDayMode);
    }
}
