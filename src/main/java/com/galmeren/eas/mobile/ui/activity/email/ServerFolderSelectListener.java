/*
 * Item click listener that stores the tapped row view's id as the folder screen's selected mail
 * id, then opens that mail. The id must be set before openMail runs.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class ServerFolderSelectListener implements AdapterView.OnItemClickListener {
    final ServerFolder serverFolder;

    ServerFolderSelectListener(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        this.serverFolder.selectedMailId = view.getId();
        this.serverFolder.openMail();
    }
}
