/*
 * List adapter over prebuilt CalendarEventListView rows, kept in insertion order. Each row is made
 * clickable when it is added. getView returns the stored row itself and ignores the recycled view,
 * and an item's id is its position.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class CalendarEventListAdapter extends BaseAdapter {
    private ArrayList items = new ArrayList();

    public final void addView(CalendarEventListView calendarEventListView) {
        calendarEventListView.setClickable(true);
        this.items.add(calendarEventListView);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        return (View) this.items.get(i);
    }
}
