package com.galmeren.eas.mobile.ui.activity.email;

import java.util.ArrayList;

/**
 * One group of EmailExpList's expandable list: its title and the mails loaded for it. loaded is
 * false while the group is being read again.
 */
final class EmailUiHandler {
	final String title;
	ArrayList mails = new ArrayList();
	boolean loaded = false;

	EmailUiHandler(String title) {
		this.title = title;
	}
}
