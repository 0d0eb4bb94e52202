/*
 * List adapter over prebuilt row views added through addLayout; it neither inflates nor recycles
 * rows.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class ReminderListAdapter extends BaseAdapter {
   private ArrayList<View> items = new ArrayList();
   final TaskReminderView reminderView;

   public ReminderListAdapter(TaskReminderView reminderView) {
      this.reminderView = reminderView;
   }

   public final void addLayout(LinearLayout layout) {
      this.items.add(layout);
   }

   public final int getCount() {
      return this.items.size();
   }

   public final Object getItem(int position) {
      return this.items.get(position);
   }

   public final long getItemId(int position) {
      // The row view's id serves as the item id, which ReminderItemLongClickListener copies into
      // index; a row with no id set gives View.NO_ID (-1).
      return (long)((LinearLayout)this.items.get(position)).getId();
   }

   /**
    * convertView is ignored and the stored view is returned as is, so each row keeps its own view
    * and tags.
    */
   public final View getView(int position, View convertView, ViewGroup parent) {
      return (View)this.items.get(position);
   }
}
