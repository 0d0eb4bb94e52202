/*
 * Writes a date picked in a date dialog into either the start or the end date of the search form,
 * then redraws the shown dates. The startDateChanged and endDateChanged flags, set before the
 * dialog opened, choose which pair is written.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

final class SearchMailDateSetListener implements DatePickerDialog.OnDateSetListener {
    final SearchMail searchMail;

    SearchMailDateSetListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onDateSet(final DatePicker datePicker, final int year, final int month, final int day) {
        final Calendar calendar = new GregorianCalendar();
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; the month stays zero-based,
        // as the picker delivers it.
        calendar.set(1, year);
        calendar.set(2, month);
        calendar.set(5, day);
        final int m_YEAR = calendar.get(1);
        final int m_MONTH = calendar.get(2);
        final int m_DAY = calendar.get(5);
        // The start date wins when both flags are set; with neither set, only the redraw runs.
        if (this.searchMail.startDateChanged) {
            this.searchMail.startYear = m_YEAR;
            this.searchMail.startMonth = m_MONTH;
            this.searchMail.startDay = m_DAY;
        } else if (this.searchMail.endDateChanged) {
            this.searchMail.endYear = m_YEAR;
            this.searchMail.endMonth = m_MONTH;
            this.searchMail.endDay = m_DAY;
        }
        this.searchMail.updateDateFields();
    }
}
