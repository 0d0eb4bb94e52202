package com.galmeren.eas.mobile.ui.activity.tasks;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.reminder.Task;

import java.util.ArrayList;

/**
 * The groups of TaskExpList, one per name in R.array.tasks_folder_list; the children of a group
 * are its tasks, each shown as a TaskListView. An open group without tasks shows one text row.
 */
final class TaskFolderAdapter extends BaseExpandableListAdapter {
	ArrayList groups = new ArrayList();
	final TaskExpList list;

	TaskFolderAdapter(TaskExpList list) {
		this.list = list;
		String[] names = list.getResources().getStringArray(R.array.tasks_folder_list);
		for (int i = 0; i < names.length; i++) {
			groups.add(new TaskFolder(names[i]));
		}
	}

	public final Object getChild(int groupPosition, int childPosition) {
		return ((TaskFolder) groups.get(groupPosition)).children.get(childPosition);
	}

	public final long getChildId(int groupPosition, int childPosition) {
		TaskFolder group = (TaskFolder) groups.get(groupPosition);
		return group.children.size() == 0 ? -1 : childPosition;
	}

	public final int getChildrenCount(int groupPosition) {
		TaskFolder group = (TaskFolder) groups.get(groupPosition);
		if (group.children.size() == 0) {
			return group.showEmptyText ? 1 : 0;
		}
		return group.children.size();
	}

	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TaskFolder group = (TaskFolder) groups.get(groupPosition);
		if (group.children.size() == 0) {
			TextView empty = new TextView(list);
			empty.setText(R.string.no_result_found);
			empty.setTextColor(Color.WHITE);
			empty.setPadding(20, 10, 10, 10);
			return empty;
		}
		TaskListView row = new TaskListView(list, (Task) group.children.get(childPosition), childPosition);
		row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64));
		return row;
	}

	public final Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	public final int getGroupCount() {
		return groups.size();
	}

	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView title = new TextView(list);
		title.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 64));
		title.setPadding(60, 0, 0, 0);
		title.setTextSize(20);
		title.setGravity(android.view.Gravity.CENTER_VERTICAL);
		title.setText(((TaskFolder) groups.get(groupPosition)).title);
		return title;
	}

	public final boolean hasStableIds() {
		return true;
	}

	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
