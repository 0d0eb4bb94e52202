/*
 * Click listener that resets the search form: it empties the subject, unchecks the subfolder box
 * and sets both dates to today, then focuses the subject and redraws the date fields.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

import java.util.Calendar;

final class SearchMailResetClickListener implements View.OnClickListener {
    final SearchMail searchMail;

    SearchMailResetClickListener(final SearchMail searchMail) {
        this.searchMail = searchMail;
    }

    @Override
    public final void onClick(final View view) {
        this.searchMail.subjectField.setText("");
        if (this.searchMail.subfolderCheck.isChecked()) {
            this.searchMail.subfolderCheck.setChecked(false);
        }
        // A single Calendar instance feeds both dates, so start and end always match after a
        // reset.
        final Calendar calendar = Calendar.getInstance();
        this.searchMail.startYear = calendar.get(1);
        this.searchMail.startMonth = calendar.get(2);
        this.searchMail.startDay = calendar.get(5);
        this.searchMail.endYear = calendar.get(1);
        this.searchMail.endMonth = calendar.get(2);
        this.searchMail.endDay = calendar.get(5);
        this.searchMail.subjectField.requestFocus();
        this.searchMail.updateDateFields();
    }
}
