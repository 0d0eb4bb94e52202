/*
 * Builds a single row view for one task in a list. The row has a left strip of icons (a plain or
 * recurring task icon, plus a high or low priority icon when one applies), a bold one-line title
 * placed to the right of that strip, and the due date aligned to the right edge. All of the work
 * happens in the constructor. The title length limit depends on the screen width and on how many
 * icons were added. One colour, set on the title from completion, type and lateness, is copied to
 * the date. Any exception is printed, and the row is left as far as it got.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.reminder.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TaskListView extends RelativeLayout {
	/**
	 * Starting title length limit. The width checks below can replace it, and each icon added then
	 * lowers it.
	 */
	private final int baseSize = 50;
	private int maxTextLength = 50;
	String title;
	String dateText;
	Calendar cal;
	SimpleDateFormat sdf;
	String dateStr;
	private static int screenWidth;

	public TaskListView (Context context, Task task, int i) {
		super(context);
		boolean isLate = true;
		int maxLenTitle = baseSize;
		try {

			// The limit is picked from the list screen's stored width. 320 gives 50, 480 gives 60,
			// 800 gives 90, and any other width keeps 50.
			if (TaskExpList.screenWidth == 320) {
				maxLenTitle = 50;
				maxTextLength = maxLenTitle;
			} else if (TaskExpList.screenWidth == 480) {
				maxLenTitle = 60;
				maxTextLength = maxLenTitle;
			} else if (TaskExpList.screenWidth == 800) {
				maxLenTitle = 90;
				maxTextLength = maxLenTitle;
			}
			// This class's own static width, taken from the display metrics. It caps the title at
			// half the screen width.
			screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			title = "";
			dateText = "";

			if(task.getSubject() != null){
				title = task.getSubject();
			}
			if (task.getDueDate() != null) {
				dateText = task.getDueDate();
			}
			// The due date must hold the year at characters 0-3, the month at 5-6 and the day at
			// 8-9, as in a "yyyy-MM-dd..." string. The month has 1 subtracted because Calendar
			// months start at zero. A shorter string throws, and the outer catch leaves the row
			// unfinished.
			if (dateText.length() > 0) {
				cal = Calendar.getInstance();
				cal.set(Calendar.YEAR, Integer.parseInt(dateText.substring(0,
						4)));
				cal.set(Calendar.MONTH,
						Integer.parseInt(dateText.substring(5, 7)) - 1);
				cal.set(Calendar.DATE,
						Integer.parseInt(dateText.substring(8, 10)));

				sdf = new SimpleDateFormat("MM-dd-yyyy");
				dateText = sdf.format(cal.getTime());
			}
			LinearLayout l = new LinearLayout(context);
			l.setOrientation(LinearLayout.HORIZONTAL);
			l.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			ImageView img1 = new ImageView(context);
			// A non-empty recurrence string picks the recurring task icon.
			if (task.getRecurrence() != null
					&& !task.getRecurrence().equals("")) {
				img1.setImageResource(R.drawable.icon_task_recur);
			} else {
				img1.setImageResource(R.drawable.icon_task);
			}
			l.addView(img1);
			// Each icon shortens the title limit. At width 480 the limit is 60, the task icon
			// brings it to 59, and a priority icon brings it to 55.
			maxTextLength--;

			// Priority 2 adds the high priority icon and priority 0 the low one. Any other value,
			// such as 1, adds no icon and keeps the limit.
			if (task.getPriority() == 2) {
				ImageView img2 = new ImageView(context);
				img2.setImageResource(R.drawable.highpriority);
				l.addView(img2);
				maxTextLength -= 4;
			} else if (task.getPriority() == 0) {
				ImageView img2 = new ImageView(context);
				img2.setImageResource(R.drawable.lowpriority);
				l.addView(img2);
				maxTextLength -= 4;
			}

			// The strip gets id 50000 + i so the title can be anchored RIGHT_OF it. The row itself
			// takes id i later.
			l.setId(50000 + i);

			RelativeLayout.LayoutParams img1lp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			img1lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			img1lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			img1lp.topMargin = 4;
			img1lp.leftMargin = 10;
			img1lp.leftMargin = 20;

			addView(l, img1lp);

			TextView txtDesc = new TextView(context);
			txtDesc.setMaxWidth(screenWidth / 2);
			// The title is cut to the computed limit first. The view then also ellipsizes any text
			// that still exceeds half the screen width.
			if (title.length() > maxTextLength) {
				title = title.substring(0, maxTextLength);
			}
			txtDesc.setText(title);
			txtDesc.setTextSize(20);
			txtDesc.setEllipsize(TextUtils.TruncateAt.END);
			txtDesc.setSingleLine(true);
			txtDesc.setTypeface(txtDesc.getTypeface(),Typeface.BOLD);
			txtDesc.setLines(1);
			// Colour order is: completed tasks are green, type 1 is dark gray, and everything else
			// is gray when late or white otherwise.
			if (task.isCompleted() != 0) {

				txtDesc.setTextColor(Color.GREEN);
			} else if (task.getType() == 1) {

				txtDesc.setTextColor(Color.DKGRAY);
			} else {
				String dateTo = task.getDueDate();
				if (dateTo != null) {
					cal = Calendar.getInstance();

					sdf = new SimpleDateFormat("yyyy-MM-dd");

					dateStr = sdf.format(cal.getTime());

					if (dateTo.length() > 0) {
						// Today's date as "yyyy-MM-dd" is compared as a string with the first ten
						// characters of the due date. This works because both are zero-padded in
						// the same order. If today is the due date or earlier, the task is not
						// late.
						if (dateStr.compareTo(dateTo.substring(0, 10)) <= 0) {
							isLate = false;
						}
					} else
						isLate = false;
				} else {
					isLate = false;
				}
				if (isLate) {

					txtDesc.setTextColor(Color.GRAY);
				} else {

					txtDesc.setTextColor(Color.WHITE);
				}
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			params.leftMargin = 10;
			params.topMargin = 5;
			params.width = LayoutParams.WRAP_CONTENT;
			params.height = LayoutParams.WRAP_CONTENT;

			params.addRule(ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.RIGHT_OF, 50000 + i);

			TextView txtHead = new TextView(context);
			txtHead.setText(dateText);
			txtHead.setTextSize(16);
			txtHead.setLines(1);
			txtHead.setTypeface(txtHead.getTypeface(),Typeface.BOLD);
			// The date shares the title's colour, so both show the same status.
			txtHead.setTextColor(txtDesc.getTextColors());

			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.addRule(ALIGN_PARENT_RIGHT);
			params1.rightMargin = 10;
			params1.topMargin = 7;
			addView(txtDesc, params);
			addView(txtHead, params1);

			setId(i);
			setGravity(Gravity.CENTER);
		}catch (Exception e) {
			e.printStackTrace();
		}
}
}
