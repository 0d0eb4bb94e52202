package com.galmeren.eas.util;

/**
 * Fixed labels the calendar views draw. Day arrays are indexed by Calendar.DAY_OF_WEEK - 1
 * (Sunday first), month arrays by Calendar.MONTH and hour arrays by HOUR_OF_DAY, giving the
 * 12-hour clock figure to which the views append AM or PM.
 */
public interface TimeLabels {

	String[] dayNames = { "Sunday", "Monday", "Tuesday", "Wednesday",
			"Thursday", "Friday", "Saturday" };

	String[] shortDayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri",
			"Sat" };

	/** Column headers of the week grid, followed there by the date. */
	String[] dayLabels = { "Sun ", "Mon ", "Tue ", "Wed ", "Thu ", "Fri ",
			"Sat " };

	String[] shortMonthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
			"Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	String[] hourLabels = { "12", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" };

}
