/*
 * On click, clears the search screen's text field by setting it to the empty string; any
 * TextWatcher on the field sees the change.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.EditText;

final class CalendarEventSearchClearListener implements View.OnClickListener {
    final CalendarEventSearch search;
    final EditText searchText;

    CalendarEventSearchClearListener(CalendarEventSearch calendarEventSearch, EditText editText) {
        this.search = calendarEventSearch;
        this.searchText = editText;
    }

    public final void onClick(View view) {
        this.searchText.setText("");
    }
}
