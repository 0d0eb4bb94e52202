/*
 * Drawer toggle for the folders activity built on the support ActionBarDrawerToggle; its open and
 * close callbacks only forward to the superclass.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

final class DrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {

	DrawerToggle(EmailFolders emailfolders, Activity activity, DrawerLayout drawerLayout) {
		// One string resource is passed as both the open and the close accessibility description.
		super(activity, drawerLayout, R.string.abc_action_bar_up_description, R.string.abc_action_bar_up_description);
		folders = emailfolders;
	}

	@Override
	public final void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
	}

	@Override
	public final void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	}

	final EmailFolders folders;
}
