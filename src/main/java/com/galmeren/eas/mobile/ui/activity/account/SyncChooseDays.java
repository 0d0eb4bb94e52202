/*
 * Lets the user pick week days for a sync schedule. onCreate reads the schedule values from the
 * extras and sets the title from AutoSyncSettings.currentTab. When DBDAY is "Custom", it ticks the
 * boxes for the days that ScheduleManager.daysFromMask decodes from ALLDAYCOUNT. saveSelectedDays
 * copies the boxes into the static selectedDays array, converts it to a mask, and opens
 * AutosyncTimeSettings with request 2, passing the incoming values on. An OK result from request 1
 * or 2 is passed back and closes this screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Vector;

public class SyncChooseDays extends Activity {

    /**
     * On RESULT_OK from request 1 or 2, this screen returns RESULT_OK too, so the chain of
     * schedule screens closes back to its opener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
        }
    }

    boolean[] dayChecked = new boolean[7];
    Context context;
    CheckBox monBox;
    CheckBox tueBox;
    CheckBox wedBox;
    CheckBox thuBox;
    CheckBox friBox;
    CheckBox satBox;
    CheckBox sunBox;
    ScheduleManager dayLister = new ScheduleManager();
    int startTime = 0;
    int endTime = 0;
    /**
     * Overwritten from ALLDAYCOUNT in onCreate; for a Custom DBDAY it is the mask that
     * daysFromMask decodes.
     */
    int allDayCount = 1;
    String selectedRadio = "";
    String syncType = "";
    /**
     * onCreate calls equals on this, so the DBDAY extra must be present.
     */
    String dbDay = "";
    /**
     * Null unless DBDAY is "Custom"; entries other than "Sun" through "Sat" are ignored.
     */
    Vector customDays = null;
    /**
     * Mask of the checked days, set in saveSelectedDays from toDayMask.
     */
    public int customDayCount = 0;
    int frequency = 0;



    /**
     * Static, so it is shared by every instance and kept after this screen closes. Index 0 is
     * Sunday through 6 Saturday; each slot is 1 when checked and 0 otherwise.
     */
    public static int[] selectedDays = new int[7];

    // Opens the time settings screen with the chosen days
    static void saveSelectedDays(SyncChooseDays days) {
        Intent intent = new Intent(days.context, AutosyncTimeSettings.class);
        selectedDays = days.readSelectedDays();
        days.customDayCount = ScheduleManager.toDayMask(selectedDays);
        Bundle bundle = new Bundle();
        // The incoming schedule values pass through unchanged; CUSTOMDAY is the only value built
        // here.
        bundle.putInt("STIME", days.startTime);
        bundle.putInt("ETIME", days.endTime);
        bundle.putInt("ALLDAYCOUNT", days.allDayCount);
        bundle.putString("SELECTEDRADIO", days.selectedRadio);
        bundle.putString("SYNCTYPE", days.syncType);
        bundle.putString("DBDAY", days.dbDay);
        bundle.putInt("CUSTOMDAY", ScheduleManager.toDayMask(selectedDays = days.readSelectedDays()));
        bundle.putInt("FREQUENCY", days.frequency);
        intent.putExtras(bundle);
        // Request 2, so its result comes back to onActivityResult.
        days.startActivityForResult(intent, 2);
    }

    /**
     * Finds the checkboxes again on each call and overwrites all seven slots, so a day unchecked
     * since the last call becomes 0. It returns the shared static array itself, for example
     * {1,0,0,1,0,0,0} for Sunday and Wednesday.
     */
    final int[] readSelectedDays() {
        sunBox = (CheckBox) findViewById(R.id.chckCdaysSun);
        monBox = (CheckBox) findViewById(R.id.chckCdaysMon);
        tueBox = (CheckBox) findViewById(R.id.chckCdaysTue);
        wedBox = (CheckBox) findViewById(R.id.chckCdaysWed);
        thuBox = (CheckBox) findViewById(R.id.chckCdaysThu);
        friBox = (CheckBox) findViewById(R.id.chckCdaysFri);
        satBox = (CheckBox) findViewById(R.id.chckCdaysSat);

        if (sunBox.isChecked()) {
            selectedDays[0] = 1;
        } else {
            selectedDays[0] = 0;
        }
        if (monBox.isChecked()) {
            selectedDays[1] = 1;
        } else {
            selectedDays[1] = 0;
        }
        if (tueBox.isChecked()) {
            selectedDays[2] = 1;
        } else {
            selectedDays[2] = 0;
        }
        if (wedBox.isChecked()) {
            selectedDays[3] = 1;
        } else {
            selectedDays[3] = 0;
        }
        if (thuBox.isChecked()) {
            selectedDays[4] = 1;
        } else {
            selectedDays[4] = 0;
        }
        if (friBox.isChecked()) {
            selectedDays[5] = 1;
        } else {
            selectedDays[5] = 0;
        }
        if (satBox.isChecked()) {
            selectedDays[6] = 1;
        } else {
            selectedDays[6] = 0;
        }
        return selectedDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_choosedays);

        TextView synctype = (TextView)findViewById(R.id.lblChooseDays);

        // The title is set only for these two tabs; otherwise the label keeps its layout text.
        if(AutoSyncSettings.currentTab == "tab_DP" )
        {
            synctype.setText(R.string.autosync_directpush);

        }
        else if(AutoSyncSettings.currentTab == "tab_SYNC" )
        {
            synctype.setText(R.string.autosync_scheduledsync);
        }
        // Extras are required: getExtras returns null for a start without them, and the next line
        // then throws.
        Bundle extras = getIntent().getExtras();
        selectedRadio = extras.getString("SELECTEDRADIO");
        startTime = extras.getInt("STIME");
        endTime = extras.getInt("ETIME");
        allDayCount = extras.getInt("ALLDAYCOUNT");
        syncType = extras.getString("SYNCTYPE");
        dbDay = extras.getString("DBDAY");
        frequency = extras.getInt("FREQUENCY");
        Button saveButton = (Button) findViewById(R.id.btnCdaysSet);
        Button cancelButton = (Button) findViewById(R.id.btnCdaysCancel);
        if (dbDay.equals("Custom")) {
            customDays = dayLister.daysFromMask(allDayCount);
        }

        monBox = (CheckBox) findViewById(R.id.chckCdaysMon);
        tueBox = (CheckBox) findViewById(R.id.chckCdaysTue);
        wedBox = (CheckBox) findViewById(R.id.chckCdaysWed);
        thuBox = (CheckBox) findViewById(R.id.chckCdaysThu);
        friBox = (CheckBox) findViewById(R.id.chckCdaysFri);
        satBox = (CheckBox) findViewById(R.id.chckCdaysSat);
        sunBox = (CheckBox) findViewById(R.id.chckCdaysSun);

        // Only ticks boxes; days not in the list keep their layout default.
        if (customDays != null) {
            int c=0;
            for (c = 0; c < customDays.size(); c++) {
                String itemFromCoustumDays=customDays.elementAt(c).toString();
                if(itemFromCoustumDays.equals("Sun"))
                {
                    sunBox.setChecked(true);
                }else if(itemFromCoustumDays.equals("Mon"))
                {
                    monBox.setChecked(true);
                }else if(itemFromCoustumDays.equals("Tue"))
                {
                    tueBox.setChecked(true);
                }else if(itemFromCoustumDays.equals("Wed"))
                {
                    wedBox.setChecked(true);
                }else if(itemFromCoustumDays.equals("Thu"))
                {
                    thuBox.setChecked(true);
                }else if(itemFromCoustumDays.equals("Fri"))
                {
                    friBox.setChecked(true);
                }else if(itemFromCoustumDays.equals("Sat"))
                {
                    satBox.setChecked(true);
                }

            }
        }
        saveButton.setOnClickListener(new SyncDaysClickListener(SyncChooseDays.this));
        cancelButton.setOnClickListener(new SyncChooseDaysCancelListener(this));

        monBox.setOnClickListener(new SyncChooseDaysFocusMonListener(this));
        tueBox.setOnClickListener(new SyncChooseDaysFocusTueListener(this));
        wedBox.setOnClickListener(new SyncChooseDaysFocusWedListener(this));
        thuBox.setOnClickListener(new SyncChooseDaysFocusThuListener(this));
        friBox.setOnClickListener(new SyncChooseDaysFocusFriListener(this));
        satBox.setOnClickListener(new SyncChooseDaysFocusSatListener(this));
        sunBox.setOnClickListener(new SyncChooseDaysFocusSunListener(this));
    }

    /**
     * Set in onPause before the super call; onDestroy clears ScheduleManager.monthSet only when
     * the screen was not finishing.
     */
    private boolean wasFinishing;

    @Override
    protected void onDestroy() {
        if (!wasFinishing) {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        wasFinishing = this.isFinishing();
        super.onPause();
    }
}
