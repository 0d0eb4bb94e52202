package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class DrawerToggle extends android.support.v7.app.b {

	DrawerToggle(EmailFolders emailfolders, Activity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout);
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
