/*
 * Supplies an expandable list with five groups, built once in the constructor and never added to
 * or removed. Each group is an EmailUiHandler holding a title and a mails list. Group counts,
 * headers and rows all read those lists live, so mails placed in them by the screen show on the
 * next redraw.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.R;

import java.util.ArrayList;

/**
 * EmailExpList's five fixed groups, in the order its loader expects: inbox, drafts, outbox,
 * deleted items, archive. A group's rows are its loaded mails.
 */
final class EmailGroupAdapter extends BaseExpandableListAdapter {
	final EmailExpList owner;
	/**
	 * Index in this list is the group position the list passes back to every method below.
	 */
	final ArrayList groups = new ArrayList();

	EmailGroupAdapter(EmailExpList owner) {
		this.owner = owner;
		groups.add(new EmailUiHandler(owner.getString(R.string.label_inbox)));
		groups.add(new EmailUiHandler(owner.getString(R.string.account_folder_list_summary_drafts)));
		groups.add(new EmailUiHandler(owner.getString(R.string.account_folder_list_summary_outbox)));
		groups.add(new EmailUiHandler(owner.getString(R.string.label_deleted_item)));
		groups.add(new EmailUiHandler(owner.getString(R.string.label_archive)));
	}

	public final int getGroupCount() {
		return groups.size();
	}

	/**
	 * A null mails list counts as zero rows, so a group can be drawn before its mails are set.
	 */
	public final int getChildrenCount(int groupPosition) {
		ArrayList mails = ((EmailUiHandler) groups.get(groupPosition)).mails;
		return mails == null ? 0 : mails.size();
	}

	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	/**
	 * No null check: the list only asks for positions below getChildrenCount, which is zero for a
	 * null list.
	 */
	public final Object getChild(int groupPosition, int childPosition) {
		return ((EmailUiHandler) groups.get(groupPosition)).mails.get(childPosition);
	}

	/**
	 * Ids are plain positions, which shift when the lists change, so hasStableIds returns false.
	 */
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public final boolean hasStableIds() {
		return false;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		EmailUiHandler group = (EmailUiHandler) groups.get(groupPosition);
		// A new TextView is built on every call; convertView is not reused.
		TextView label = new TextView(owner);
		// An inbox with 3 mails reads "Inbox (3)"; an empty or null list shows the title alone.
		label.setText(group.title + (group.mails != null && group.mails.size() > 0 ? " (" + group.mails.size() + ")" : ""));
		label.setTextSize(18);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		label.setPadding(60, 15, 10, 15);
		return label;
	}

	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		MailMessage mail = (MailMessage) getChild(groupPosition, childPosition);
		// childPosition becomes the row's view id; the policy argument is always empty here.
		return new MailHeaderView(owner, mail, childPosition, "");
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
