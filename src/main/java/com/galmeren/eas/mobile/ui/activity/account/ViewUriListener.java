/*
 * Opens the given URI with a VIEW intent and dismisses the dialog. It then sets the menu counter
 * to 1, clears monthSet and finishes the owning SettingsExpList.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class ViewUriListener implements android.content.DialogInterface.OnClickListener {
    ViewUriListener(SettingsExpList settingsexplist, Uri uri) {
        owner = settingsexplist;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // startActivity is called before finish, so the viewer is launched while the owner is
        // still running.
        owner.startActivity(intent);
        dialoginterface.dismiss();
        EASSync.iMenuCounter = 1;
        ScheduleManager.monthSet = false;
        owner.finish();
        ScheduleManager.monthSet = false;
    }

    final SettingsExpList owner;
    final Uri uri;
}
