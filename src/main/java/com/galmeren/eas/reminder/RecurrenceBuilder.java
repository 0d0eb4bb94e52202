package com.galmeren.eas.reminder;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Builds the next occurrence of a recurring task when the current one is marked complete. The
 * rule is the task's EAS Recurrence: RECUR_TYPE 0 daily, 1 weekly, 2 monthly on a day, 3 monthly
 * on the n-th weekday, 5 yearly on a day, 6 yearly on the n-th weekday; RECUR_INTERVAL,
 * RECUR_DAY_OF_WEEK (mask, Sunday = 1 ... Saturday = 64), RECUR_DAY_IN_MONTH, RECUR_INSTANCE
 * (week of the month, 5 = last), RECUR_MONTH, RECUR_UNTIL; REGENERATE counts from today.
 * The returned copy has its four dates moved by the same amount, in the compact form
 * "yyyyMMdd'T'HHmmss'Z'" the list screens reshape; null when the rule has no further occurrence.
 */
public final class RecurrenceBuilder {
	Context context;

	public RecurrenceBuilder(Context context) {
		this.context = context;
	}

	public final Task buildRecurrence(Task task, String currentStart) {
		return buildNextOccurrence(task, currentStart);
	}

	public final Task buildNextOccurrence(Task task, String currentStart) {
		if (task == null || task.getRecurType() == null || task.getRecurType().trim().equals("")) {
			return null;
		}
		Calendar base = parse(currentStart);
		if (base == null) base = parse(task.getStartDate());
		if (base == null) base = parse(task.getDueDate());
		if (base == null) return null;

		Calendar from = (Calendar) base.clone();
		if (task.getRegenerate() == 1) {
			// a regenerating task comes back one interval after it was completed
			Calendar today = Calendar.getInstance();
			from.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		}
		Calendar next = next(task, from);
		if (next == null) return null;

		Calendar until = parse(task.getRecurUntil());
		if (until != null && next.after(until)) return null;

		long shift = next.getTimeInMillis() - base.getTimeInMillis();
		Task t = copy(task);
		t.setStartDate(move(task.getStartDate(), shift, next));
		t.setUtcStartDate(move(task.getUtcStartDate(), shift, next));
		t.setDueDate(move(task.getDueDate(), shift, next));
		t.setUtcDueDate(move(task.getUtcDueDate(), shift, next));
		return t;
	}

	private Calendar next(Task task, Calendar from) {
		int type = toInt(task.getRecurType(), -1);
		int interval = Math.max(1, toInt(task.getRecurInterval(), 1));
		int days = toInt(task.getRecurDayOfWeek(), 0);
		int dayOfMonth = toInt(task.getRecurDayInMonth(), from.get(Calendar.DAY_OF_MONTH));
		int week = toInt(task.getRecurInstance(), 1);
		int month = toInt(task.getRecurMonth(), from.get(Calendar.MONTH) + 1);
		Calendar c = (Calendar) from.clone();
		switch (type) {
			case 0:
				if (days > 0) {
					// every weekday (or any day set in the mask)
					do {
						c.add(Calendar.DATE, 1);
					} while ((days & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) == 0);
				} else {
					c.add(Calendar.DATE, interval);
				}
				return c;
			case 1:
				if (days == 0) {
					c.add(Calendar.DATE, 7 * interval);
					return c;
				}
				for (int i = 0; i < 7 * interval + 7; i++) {
					c.add(Calendar.DATE, 1);
					if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && interval > 1) {
						// a new week starts: skip the weeks between
						c.add(Calendar.DATE, 7 * (interval - 1));
					}
					if ((days & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) != 0) return c;
				}
				return null;
			case 2:
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, interval);
				c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
				return c;
			case 3:
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, interval);
				return nthWeekday(c, week, days);
			case 5:
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.YEAR, interval);
				c.set(Calendar.MONTH, month - 1);
				c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
				return c;
			case 6:
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.YEAR, interval);
				c.set(Calendar.MONTH, month - 1);
				return nthWeekday(c, week, days);
			default:
				return null;
		}
	}

	/** The week-th day of c's month whose weekday is in the mask; week 5 is the last one. */
	private Calendar nthWeekday(Calendar c, int week, int days) {
		if (days == 0) days = 1 << (c.get(Calendar.DAY_OF_WEEK) - 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar found = null;
		int count = 0;
		for (int d = 1; d <= max; d++) {
			c.set(Calendar.DAY_OF_MONTH, d);
			if ((days & (1 << (c.get(Calendar.DAY_OF_WEEK) - 1))) != 0) {
				count++;
				found = (Calendar) c.clone();
				if (count == week) return found;
			}
		}
		return found;
	}

	private String move(String date, long shift, Calendar fallback) {
		Calendar c = parse(date);
		if (c == null) {
			c = (Calendar) fallback.clone();
		} else {
			c.setTimeInMillis(c.getTimeInMillis() + shift);
		}
		return new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'").format(c.getTime());
	}

	/** Reads "yyyy-MM-ddTHH:mm..." or "yyyyMMddTHHmm..."; null when empty or unreadable. */
	static Calendar parse(String s) {
		if (s == null || s.trim().length() < 8) return null;
		try {
			String d = s.trim();
			Calendar c = Calendar.getInstance();
			c.clear();
			if (d.charAt(4) == '-') {
				c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(5, 7)) - 1, Integer.parseInt(d.substring(8, 10)));
				if (d.length() >= 16) {
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.substring(11, 13)));
					c.set(Calendar.MINUTE, Integer.parseInt(d.substring(14, 16)));
				}
			} else {
				c.set(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)) - 1, Integer.parseInt(d.substring(6, 8)));
				if (d.length() >= 13) {
					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(d.substring(9, 11)));
					c.set(Calendar.MINUTE, Integer.parseInt(d.substring(11, 13)));
				}
			}
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static Task copy(Task s) {
		Task t = new Task();
		t.setServerId(s.getServerId());
		t.setDataSize(s.getDataSize());
		t.setNotes(s.getNotes());
		t.setSubject(s.getSubject());
		t.setPriority(s.getPriority());
		t.setComplete(0);
		t.setDateCompleted("");
		t.setSensitivity(s.getSensitivity());
		t.setReminderTime(s.getReminderTime());
		t.setReminderSet(s.getReminderSet());
		t.setTaskStatus(s.getTaskStatus());
		t.setRegenerate(s.getRegenerate());
		t.setDeadOccur(s.getDeadOccur());
		t.setRecurType(s.getRecurType());
		t.setRecurInterval(s.getRecurInterval());
		t.setRecurOccurrence(s.getRecurOccurrence());
		t.setRecurDayOfWeek(s.getRecurDayOfWeek());
		t.setRecurDayInMonth(s.getRecurDayInMonth());
		t.setRecurInstance(s.getRecurInstance());
		t.setRecurMonth(s.getRecurMonth());
		t.setRecurUntil(s.getRecurUntil());
		t.setRecurStart(s.getRecurStart());
		t.setTaskTone(s.getTaskTone());
		t.setTaskVib(s.getTaskVib());
		return t;
	}
}
