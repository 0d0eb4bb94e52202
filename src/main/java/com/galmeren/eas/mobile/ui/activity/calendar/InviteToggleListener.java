package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The invite check box of the edit screen shows the required, resource and optional attendee
 * labels and fields while checked, and hides them otherwise.
 */
final class InviteToggleListener implements View.OnClickListener {
    final CalendarEventEdit edit;
    final CheckBox check;
    final View[] views;

    InviteToggleListener(CalendarEventEdit calendarEventEdit, CheckBox check, TextView requiredLabel, EditText required,
            TextView resourceLabel, EditText resource, TextView optionalLabel, EditText optional) {
        this.edit = calendarEventEdit;
        this.check = check;
        this.views = new View[] { requiredLabel, required, resourceLabel, resource, optionalLabel, optional };
    }

    public final void onClick(View view) {
        int visibility = check.isChecked() ? View.VISIBLE : View.GONE;
        for (int i = 0; i < views.length; i++)
            views[i].setVisibility(visibility);
    }
}
