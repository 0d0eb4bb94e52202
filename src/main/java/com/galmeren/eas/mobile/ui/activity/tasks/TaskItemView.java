package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.reminder.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One row of the TasksBox list: task icon, subject, due date ("MM-dd-yyyy"), priority icon and the
 * first part of the notes. TasksBoxAdapter refills the same views when it recycles a row.
 */
final class TaskItemView extends LinearLayout {
	ImageView iconView;
	TextView subjectView;
	TextView dueDateView;
	ImageView priorityIconView;
	TextView notesView;

	TaskItemView(TasksBox tasksBox, Context context, Task task, int position) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(10, 6, 10, 6);
		setId(position);

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(HORIZONTAL);
		iconView = new ImageView(context);
		subjectView = new TextView(context);
		subjectView.setTextSize(18);
		subjectView.setSingleLine(true);
		priorityIconView = new ImageView(context);
		dueDateView = new TextView(context);
		dueDateView.setPadding(10, 0, 0, 0);
		top.addView(iconView);
		top.addView(subjectView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		top.addView(priorityIconView);
		top.addView(dueDateView);
		addView(top);
		notesView = new TextView(context);
		notesView.setSingleLine(true);
		addView(notesView);

		iconView.setImageResource(task.getRecurType() != null && !task.getRecurType().equals("")
				? R.drawable.icon_task_recur : R.drawable.icon_task);
		subjectView.setText(TasksBox.shortenText(task.getSubject() != null ? task.getSubject() : "", true));
		if (task.getComplete() != 0) {
			subjectView.setTextColor(-16777216);
		} else if (task.getTaskStatus() == 1) {
			subjectView.setTextColor(-12303292);
		} else if (TasksBox.isOverdue(tasksBox, task.getDueDate())) {
			subjectView.setTextColor(-7829368);
		} else {
			subjectView.setTextColor(tasksBox.getResources().getColor(R.color.bgreen1));
		}
		String dueDate = task.getDueDate() != null ? task.getDueDate() : "";
		try {
			if (dueDate.length() > 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Integer.parseInt(dueDate.substring(0, 4)), Integer.parseInt(dueDate.substring(5, 7)) - 1,
						Integer.parseInt(dueDate.substring(8, 10)));
				dueDate = new SimpleDateFormat("MM-dd-yyyy").format(calendar.getTime());
			}
		} catch (Exception e) {
			dueDate = "";
		}
		dueDateView.setText(dueDate);
		priorityIconView.setImageResource(task.getPriority() == 2 ? R.drawable.highpriority : R.drawable.lowpriority);
		notesView.setText(TasksBox.shortenText(task.getNotes() != null ? task.getNotes() : "", false));
	}
}
