/*
 * Click handler that first gives the recurrence field focus in touch mode, then calls
 * showRecurrenceSelection on TaskAddEdit.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

final class TaskAddEditFocusListener2 implements View.OnClickListener {
   final TaskAddEdit taskAddEdit;

   TaskAddEditFocusListener2(TaskAddEdit taskAddEdit) {
      this.taskAddEdit = taskAddEdit;
   }

   public final void onClick(View view) {
      this.taskAddEdit.recurrenceField.requestFocusFromTouch();
      this.taskAddEdit.showRecurrenceSelection();
   }
}
