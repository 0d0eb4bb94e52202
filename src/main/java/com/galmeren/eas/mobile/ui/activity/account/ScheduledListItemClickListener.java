package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

//If Default Schedule is selected, ask whether to turn the default schedule on
final class ScheduledListItemClickListener implements AdapterView.OnItemClickListener {

    final ScheduledList list;

    ScheduledListItemClickListener(ScheduledList scheduledList) {
        super();
        list = scheduledList;
    }

    @Override
    public final void onItemClick(AdapterView<?> adptrView, View clickedView, int clickIdx, long viewId) {
        //Open Account Database to get account settings
        AccountDatabase accountDatabase = new AccountDatabase(list.self);
        // The database is opened on every click, even for rows that never query it, and is always
        // closed in finally. Exceptions are not caught here.
        try {
            new StringBuilder("adptrView::").append(clickIdx).append(":::").append(viewId)
                    .append(":::").append(clickedView.getId());
            //Take action based on the option selected by the user
            switch (clickIdx) {
                // Row 0 opens Customschedule with request code 1.
                case 0: //Custom
                    Intent intent = new Intent(list.self, Customschedule.class);
                    list.startActivityForResult(intent, 1);
                    break;
                case 1: //Default
                	// Reads only the first settings row. The confirm dialog appears unless
                	// DIRECT_PUSH and PERIODIC_SYNC are both 1 and default schedules already
                	// exist. In that case control falls through to case 2 and nothing happens.
                	boolean hasDefaultSchedules = ScheduleManager.hasDefaultSchedules(list.self);
                	
                    Cursor cursor = accountDatabase.queryTable("DB_EAS_SETTINGS"+HashUtil.keyHash());
                    cursor.moveToFirst();
                    int directPush = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
                    int periodicSync = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
                    cursor.close();

                	// The cursor is closed before the dialog appears, and
                	// DefaultScheduleConfirmListener opens its own database.
                	if(directPush != 1 || periodicSync != 1 || !hasDefaultSchedules) {
	                    new AlertDialog.Builder(list).setTitle(R.string.Alert).setIcon(
	                            android.R.drawable.ic_dialog_alert).
	                            setMessage("Default schedule will be turned ON, Proceed?").
	                            setPositiveButton(android.R.string.ok, new DefaultScheduleConfirmListener(this)).
	                            setNegativeButton(R.string.cancel_button, new ScheduleCancelClickListener(this)).create().show();
	                    break;
                	}
                    // NO break on purpose. If the database requires no changes, cascade to case 2.
                case 2:
                    break;
                default:
                    break;
            }
        } 
        //Irrespective of DB success or failure, close the DB
        finally {
            accountDatabase.close();
        }
    }
}
