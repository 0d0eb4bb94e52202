/*
 * Lets the user pick a start hour, an end hour and, on the scheduled-sync tab, a sync frequency,
 * then stores them in the DB_EAS_PERIODIC_SYNC table. onCreate reads the DIRECT_PUSH and
 * PERIODIC_SYNC flags from the settings table and the values passed in the intent extras. It fills
 * three text views, whose tags hold the chosen indices, and attaches the button listeners. Saving
 * runs through confirmToggleSync, which checks the flag of the other sync mode and either shows a
 * confirmation dialog or saves straight away, then hands off to openScheduledList. The static
 * AutoSyncSettings.currentTab decides which mode every step works on, and each table name is
 * suffixed with HashUtil.keyHash().
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

public class AutosyncTimeSettings extends Activity {
    /**
     * Public static, so it is shared by every instance of this screen rather than held per
     * activity.
     */
    public static PolicyValues[] accountSyncEntries = null;
    Button decEndButton;
    Button setButton;
    Button incFrequencyButton;
    /**
     * Builds the extras bundle that openScheduledList passes to ScheduledList.
     */
    ScheduleManager settingsBundleBuilder = new ScheduleManager();
    String startTimeText = null;
    String endTimeText = null;
    String frequencyText = null;
    /**
     * Hour-of-day index into hourLabels, 0 to 23. It comes from the STIME extra or from the
     * defaults chosen in onCreate.
     */
    int startTime = 0;
    int endTime = 0;
    /**
     * Starts at 1 but is overwritten from the ALLDAYCOUNT extra in onCreate.
     */
    int allDayCount = 1;
    /**
     * Day bitmask written to SYNC_DAYS. When no day option matches, it keeps whatever value it
     * already held, which starts at 0.
     */
    int syncDays = 0;
    String syncType = "";
    public String[] holderL = new String[1];
    public String[] holderM = new String[1];
    /**
     * Lower-case day option from the SELECTEDRADIO extra: "every", "week", "custom" or empty.
     * Empty means nothing was chosen and dbDay is used instead.
     */
    String selectedRadio = "";
    /**
     * Capitalised day option already stored in the database ("Every", "Week", "Custom"). It is the
     * fallback when selectedRadio is empty.
     */
    String dbDay = "";
    int customDay = 0;
    int frequency = 0;
    /**
     * Index into frequencyLabels. It stays 0, shown as "15 Min", when the FREQUENCY extra matches
     * none of the five known minute values.
     */
    int frequencyIndex = 0;
    Context context;
    /**
     * Set from the same STIME extra as startTime. In confirmToggleSync, a value of -1 selects
     * saveSyncSettings (insert) instead of savePeriodicSettings (replace).
     */
    int startFlag = 0;
    public int directPushEnabled = 0;
    public int periodicSyncEnabled = 0;
    /**
     * Records in onPause whether the activity was finishing, so onDestroy can tell a user exit
     * from other destruction.
     */
    private boolean finishingFromPause;

    /**
     * Static and shared across instances. confirmToggleSync sets it to 1 from the sync tab and to
     * 2 otherwise, just before a confirmation dialog may be shown.
     */
    public static int pendingAction = 0;
    /**
     * Position equals hour of day, so index 13 shows "1 PM". An index outside 0 to 23 throws when
     * onCreate sets the labels.
     */
    final String[] hourLabels = {
            "12 AM",
            "1 AM",
            "2 AM",
            "3 AM",
            "4 AM",
            "5 AM",
            "6 AM",
            "7 AM",
            "8 AM",
            "9 AM",
            "10 AM",
            "11 AM",
            "12 PM",
            "1 PM",
            "2 PM",
            "3 PM",
            "4 PM",
            "5 PM",
            "6 PM",
            "7 PM",
            "8 PM",
            "9 PM",
            "10 PM",
            "11 PM"};
    /**
     * Position matches frequencyIndex: 0 to 4 stand for 15, 30, 60, 120 and 240 minutes.
     */
    final String[] frequencyLabels = {
            "15 Min",
            "30 Min",
            "1 Hr",
            "2 Hrs", "4 Hrs"
    };

    /**
     * Returns the flag of the opposite mode. "ScheduleSync" reads DIRECT_PUSH and "DirectPush"
     * reads PERIODIC_SYNC, which lets confirmToggleSync detect that switching would turn the other
     * mode off. Any other type, or any exception, returns 0.
     */
    private int getSyncFlag(String type) {
        AccountDatabase dbHla = new AccountDatabase(context);
        int returnValue = 0;
        Cursor sCurr = null;
        try {
            sCurr = dbHla.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
            // Only the first row of the settings table is read.
            sCurr.moveToFirst();
            if (type.equals("ScheduleSync"))
                returnValue = sCurr.getInt(sCurr.getColumnIndexOrThrow("DIRECT_PUSH"));
            else if (type.equals("DirectPush"))
                returnValue = sCurr.getInt(sCurr.getColumnIndexOrThrow("PERIODIC_SYNC"));
            sCurr.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (sCurr != null)
                sCurr.close();
            dbHla.close();
        }
        return returnValue;
    }

    /**
     * True only when both DIRECT_PUSH and PERIODIC_SYNC are 0. If the query fails, the exception
     * is printed and false is returned.
     */
    private boolean isSyncOff() {
        boolean returnValue = false;
        AccountDatabase dbHla = new AccountDatabase(context);
        try {
            Cursor sCurr = dbHla.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
            sCurr.moveToFirst();
            int flag1 = sCurr.getInt(sCurr.getColumnIndexOrThrow("DIRECT_PUSH"));
            int flag2 = sCurr.getInt(sCurr.getColumnIndexOrThrow("PERIODIC_SYNC"));
            sCurr.close();
            if (flag1 == 0 && flag2 == 0) {
                returnValue = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHla.close();
        }
        return returnValue;
    }

    /**
     * Entry point for saving. If the other mode is on (flag 1), a dialog warns it will be turned
     * off and ApplySyncModeListener takes over on OK. If both modes are off, a dialog warns this
     * mode will be turned on, and SaveSyncModeListener handles OK. Otherwise the settings are
     * saved directly and the scheduled list is opened.
     */
    public final void confirmToggleSync() {
        AccountDatabase mResidualCon = new AccountDatabase(this.context);
        try {
            // Maps the current tab to the type name getSyncFlag expects: "tab_SYNC" gives
            // "ScheduleSync" and any other tab gives "DirectPush".
            String keySynType = AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC") ? "ScheduleSync" : "DirectPush";

            String message = "";
            int syncFlag = 0;
            if (AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {
                syncFlag = getSyncFlag(keySynType);
                AutosyncTimeSettings.pendingAction = 1;
                message = "Direct Push will be turned OFF, Proceed?";
            } else {
                syncFlag = getSyncFlag(keySynType);
                AutosyncTimeSettings.pendingAction = 2;
                message = "Periodic Sync will be turned OFF, Proceed?";
            }

            // A flag of 1 means the opposite mode is active, so the user must confirm before it is
            // turned off.
            if (syncFlag == 1) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.Alert)
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new ApplySyncModeListener(this, mResidualCon))
                        .setNegativeButton(R.string.cancel_button, new CancelDialogListener(this))
                        .create().show();
            } else {
                if (this.isSyncOff()) {
                    message = AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC") ? "Periodic Sync will be turned ON, Proceed?" : "Direct Push will be turned ON, Proceed?";
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.Alert)
                            .setMessage(message)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, new SaveSyncModeListener(this, mResidualCon))
                            .setNegativeButton(R.string.cancel_button, new DismissDialogListener(this))
                            .create().show();
                } else {
                    // With startFlag -1 a new row is inserted; any other value replaces the
                    // existing row for syncType.
                    if (this.startFlag == -1) {
                        saveSyncSettings();
                        this.openScheduledList(this.context);
                    } else {
                        savePeriodicSettings();
                        this.openScheduledList(this.context);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The connection handed to the dialog listeners is closed here as soon as the dialogs
            // are shown, not when a button is pressed.
            mResidualCon.close();
        }
    }

    /**
     * Finishes this screen first, then starts ScheduledList with request code 11, carrying the
     * bundle from ScheduleManager. Finally it cancels the sync alarm for HashUtil.key and runs the
     * scheduled sync again, so the new settings take effect.
     */
    public final void openScheduledList(Context context) {
        AutosyncTimeSettings.this.finish();
        Intent intent = new Intent(AutosyncTimeSettings.this,
                ScheduledList.class);
        Bundle b = settingsBundleBuilder.getScheduleBundle(context);
        intent.putExtras(b);
        startActivityForResult(intent, 11);

        SyncScheduler.getInstance(this.getApplication(), HashUtil.key).cancelAlarm(HashUtil.key);
        SyncScheduler.getInstance(this.getApplication(), HashUtil.key).runScheduledSync(HashUtil.key);
    }

    /**
     * Reads the current hours and frequency from the text views and writes them over the stored
     * row for syncType via replaceRecords. On success it sets RESULT_OK; any failure is printed
     * and no result is set.
     */
    public final void savePeriodicSettings() {
        AccountDatabase dbHla = new AccountDatabase(context);
        try {
            TextView tvStarttime = (TextView) findViewById(R.id.tvAutosyncStarttime);
            TextView tvEndtime = (TextView) findViewById(R.id.tvAutosyncEndtime);
            TextView tvFrequency = (TextView) findViewById(R.id.tvFrequency);

            this.startTimeText = tvStarttime.getText().toString();
            this.endTimeText = tvEndtime.getText().toString();
            this.frequencyText = tvFrequency.getText().toString();
            // The hour indices come from the view tags, not the labels. The tags must hold integer
            // strings, as onCreate sets them; otherwise parseInt throws and nothing is saved.
            int sTime = Integer.parseInt(tvStarttime.getTag().toString());
            int eTime = Integer.parseInt(tvEndtime.getTag().toString());
            int frequency = 0;
            // Frequency is parsed from the label text, for example "2 Hrs" gives 120. It is saved
            // as 0 whenever syncType is not "ScheduleSync".
            if (syncType.equals("ScheduleSync")) {
                if (this.frequencyText.equals("15 Min"))
                    frequency = 15;
                else if (this.frequencyText.equals("30 Min"))
                    frequency = 30;
                else if (this.frequencyText.equals("1 Hr"))
                    frequency = 60;
                else if (this.frequencyText.equals("2 Hrs"))
                    frequency = 120;
                else if (this.frequencyText.equals("4 Hrs"))
                    frequency = 240;
            }
            String dayVal = "";
            new StringBuilder("selectedradio..").append(selectedRadio);

            // With no radio choice, the stored dbDay is kept. Any unknown value on either side
            // falls back to "Every".
            if (selectedRadio.equals("")) {
                if (dbDay.equals("Every")) {
                    dayVal = "Every";
                } else if (dbDay.equals("Week")) {
                    dayVal = "Week";
                } else if (dbDay.equals("Custom")) {
                    dayVal = "Custom";
                } else {
                    dayVal = "Every";
                }
            } else {
                if (selectedRadio.equals("every")) {
                    dayVal = "Every";
                } else if (selectedRadio.equals("week")) {
                    dayVal = "Week";
                } else if (selectedRadio.equals("custom") || selectedRadio.equals("")) {
                    dayVal = "Custom";
                } else {
                    dayVal = "Every";
                }
            }
            String[] a = new String[6];
            String[] b = new String[6];
            a[0] = "START_TIME";
            a[1] = "END_TIME";
            a[2] = "SYNC_DAYS";
            a[3] = "FREQUENCY";
            a[4] = "ISACTIVE";
            a[5] = "DAY_SELECTION";
            
            // Day bitmask: 127 = all seven days, 62 = Monday to Friday
            if(selectedRadio.equals("")){
            	if (dbDay.equals("Every")) {
            		this.syncDays = 127;
                } else if (dbDay.equals("Week")) {
                	this.syncDays = 62;
                } else if (dbDay.equals("Custom")) {
                	this.syncDays = customDay;
                }
            } else{
            	if (selectedRadio.equals("every")) {
            		this.syncDays = 127;
            	} else if (selectedRadio.equals("week")) {
            		this.syncDays = 62;
            	} else if (selectedRadio.equals("custom")) {
            		this.syncDays = customDay;
            	}
            }
            b[0] = String.valueOf(sTime);
            b[1] = String.valueOf(eTime);
            b[2] = String.valueOf(syncDays);
            b[3] = String.valueOf(frequency);
            b[4] = "1";
            b[5] = dayVal;

            // The column name SYNC_TYPE and the current syncType are passed alongside the six
            // column/value pairs. ISACTIVE is always written as "1".
            dbHla.replaceRecords("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), "SYNC_TYPE", syncType, a, b);
            setResult(Activity.RESULT_OK);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHla.close();
        }
    }

    /**
     * Inserts a new periodic-sync row built from the current view values. Unlike
     * savePeriodicSettings, it takes both the frequency rule and SYNC_TYPE from
     * AutoSyncSettings.currentTab rather than from syncType, and it sets no activity result.
     */
    public final void saveSyncSettings() {
        AccountDatabase dbHla = new AccountDatabase(context);
        try {
            TextView tvStarttime = (TextView) findViewById(R.id.tvAutosyncStarttime);
            TextView tvEndtime = (TextView) findViewById(R.id.tvAutosyncEndtime);
            TextView tvFrequency = (TextView) findViewById(R.id.tvFrequency);

            this.startTimeText = tvStarttime.getText().toString();
            this.endTimeText = tvEndtime.getText().toString();
            this.frequencyText = tvFrequency.getText().toString();
            int sTime = Integer.parseInt(tvStarttime.getTag().toString());
            int eTime = Integer.parseInt(tvEndtime.getTag().toString());
            int frequency = 0;
            if (AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {
                if (this.frequencyText.equals("15 Min"))
                    frequency = 15;
                else if (this.frequencyText.equals("30 Min"))
                    frequency = 30;
                else if (this.frequencyText.equals("1 Hr"))
                    frequency = 60;
                else if (this.frequencyText.equals("2 Hrs"))
                    frequency = 120;
                else if (this.frequencyText.equals("4 Hrs"))
                    frequency = 240;
            }
            String dayVal = "";
            new StringBuilder("selectedradio..").append(selectedRadio);

            if (selectedRadio.equals("every")) {
                dayVal = "Every";
            } else if (selectedRadio.equals("week")) {
                dayVal = "Week";
            } else if (selectedRadio.equals("custom") || selectedRadio.equals("")) {
                dayVal = "Custom";
            } else {
                dayVal = "Every";
            }

            // With an empty selection, syncDays keeps its earlier value, which is 0 unless
            // something set it before.
            if (selectedRadio.equals("every")) {
                this.syncDays = 127;
            } else if (selectedRadio.equals("week")) {
                this.syncDays = 62;
            } else if (selectedRadio.equals("custom")) {
                this.syncDays = customDay;
            }

            String synType = AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC") ? "ScheduleSync" : "DirectPush";
            String[] a = new String[7];
            String[] b = new String[7];
            a[0] = "SYNC_TYPE";
            a[1] = "START_TIME";
            a[2] = "END_TIME";
            a[3] = "SYNC_DAYS";
            a[4] = "FREQUENCY";
            a[5] = "ISACTIVE";
            a[6] = "DAY_SELECTION";
            b[0] = synType;
            b[1] = String.valueOf(sTime);
            b[2] = String.valueOf(eTime);
            b[3] = String.valueOf(syncDays);
            b[4] = String.valueOf(frequency);
            b[5] = "1";
            b[6] = dayVal;

            dbHla.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), a, b);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHla.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        AccountDatabase dbHla = new AccountDatabase(this);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.autosync_timesetting);
            TextView tvSetting = (TextView) findViewById(R.id.lblAutosyncTimeSettings);
            decEndButton = (Button) findViewById(R.id.btnDecAutosyncEndtime);
            setButton = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
            incFrequencyButton = (Button) findViewById(R.id.btnIncFrequency);
            // Adjusts the focus order for the tab: on direct push the frequency row stays hidden,
            // so focus moves from the end-time button straight to the set button.
            if (AutoSyncSettings.currentTab == "tab_DP") {
                tvSetting.setText(R.string.autosync_directpush);
                decEndButton.setNextFocusDownId(R.id.btnSetAutosyncTimeSetting);
                setButton.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
            } else if (AutoSyncSettings.currentTab == "tab_SYNC") {
                tvSetting.setText(R.string.autosync_scheduledsync);
                incFrequencyButton.setNextFocusUpId(R.id.btnDecAutosyncEndtime);
            }
            Cursor sCurr = dbHla.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                sCurr.moveToFirst();
                directPushEnabled = sCurr.getInt(sCurr.getColumnIndexOrThrow("DIRECT_PUSH"));
                periodicSyncEnabled = sCurr.getInt(sCurr.getColumnIndexOrThrow("PERIODIC_SYNC"));
                sCurr.close();
            Bundle bundle = getIntent().getExtras();
            // STIME fills both startFlag and startTime. A missing extras bundle throws here, and
            // the catch below leaves the screen without listeners.
            startFlag = bundle.getInt("STIME");
            startTime = bundle.getInt("STIME");
            endTime = bundle.getInt("ETIME");
            allDayCount = bundle.getInt("ALLDAYCOUNT");
            syncType = bundle.getString("SYNCTYPE");
            selectedRadio = bundle.getString("SELECTEDRADIO");
            dbDay = bundle.getString("DBDAY");
            customDay = bundle.getInt("CUSTOMDAY");
            frequency = bundle.getInt("FREQUENCY");
            new StringBuilder("customcount@@@@@").append(customDay);
            new StringBuilder("iDP@@@@@").append(directPushEnabled);
            new StringBuilder("iSH@@@@@").append(periodicSyncEnabled);

            // The frequency row is made visible only on the scheduled-sync tab.
            LinearLayout ll = (LinearLayout) findViewById(R.id.lnrLayoutFreq);
            if (AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {
                ll.setVisibility(View.VISIBLE);
            }
            TextView tvStarttime = (TextView) findViewById(R.id.tvAutosyncStarttime);
            TextView tvEndtime = (TextView) findViewById(R.id.tvAutosyncEndtime);
            TextView tvFrequency = (TextView) findViewById(R.id.tvFrequency);
            new StringBuilder("selected 123...").append(selectedRadio);
            new StringBuilder("Daycount 123...").append(allDayCount);
            new StringBuilder("dbStime@@@@@").append(startTime);
            new StringBuilder("dbEtime@@@@@").append(endTime);
            if (frequency == 15)
                frequencyIndex = 0;
            else if (frequency == 30)
                frequencyIndex = 1;
            else if (frequency == 60)
                frequencyIndex = 2;
            else if (frequency == 120)
                frequencyIndex = 3;
            else if (frequency == 240)
                frequencyIndex = 4;

            new StringBuilder("freqindex 123...").append(frequencyIndex);
            new StringBuilder("Daycount if...").append(directPushEnabled == 1);
            new StringBuilder("Daycount if...").append(directPushEnabled);
            // Picks the values to display. Stored values are used when the mode being edited, or
            // direct push, is enabled. When direct push is 0, the window defaults to 9 AM to 7 PM.
            // The next branch uses 7 PM to 9 AM at "1 Hr" on the sync tab.
            if (!selectedRadio.equals("")) {
                if (periodicSyncEnabled == 1 && AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {
                    tvStarttime.setTag(String.valueOf(startTime));
                    // Each text view gets its index as the tag and the matching label as the text;
                    // the save methods later parse the tags.
                    tvStarttime.setText(hourLabels[startTime]);
                    tvEndtime.setTag(String.valueOf(endTime));
                    tvEndtime.setText(hourLabels[endTime]);
                    tvFrequency.setTag(String.valueOf(frequencyIndex));
                    tvFrequency.setText(frequencyLabels[frequencyIndex]);
                    new StringBuilder("Daycount if...").append(periodicSyncEnabled);
                } else if (directPushEnabled == 1) {
                    tvStarttime.setTag(String.valueOf(startTime));
                    tvStarttime.setText(hourLabels[startTime]);
                    tvEndtime.setTag(String.valueOf(endTime));
                    tvEndtime.setText(hourLabels[endTime]);
                    tvFrequency.setTag(String.valueOf(frequencyIndex));
                    tvFrequency.setText(frequencyLabels[frequencyIndex]);
                    new StringBuilder("Daycount if...").append(directPushEnabled);
                } else if (directPushEnabled == 0) {
                    this.startTime = 9;
                    this.endTime = 19;
                    tvStarttime.setTag(String.valueOf(startTime));
                    tvStarttime.setText(hourLabels[startTime]);
                    tvEndtime.setTag(String.valueOf(endTime));
                    tvEndtime.setText(hourLabels[endTime]);
                    tvFrequency.setTag(String.valueOf(frequencyIndex));
                    tvFrequency.setText(frequencyLabels[frequencyIndex]);
                    new StringBuilder("iDP if...").append(directPushEnabled);
                } else if (periodicSyncEnabled == 0) {
                    if (AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {
                        this.startTime = 19;
                        this.endTime = 9;
                        this.frequencyIndex = 2;
                        tvStarttime.setTag(String.valueOf(startTime));
                        tvStarttime.setText(hourLabels[startTime]);
                        tvEndtime.setTag(String.valueOf(endTime));
                        tvEndtime.setText(hourLabels[endTime]);
                        tvFrequency.setTag(String.valueOf(frequencyIndex));
                        tvFrequency.setText(frequencyLabels[frequencyIndex]);
                        new StringBuilder("iSH if...").append(periodicSyncEnabled);
                    } else {
                        tvStarttime.setTag(String.valueOf(startTime));
                        tvStarttime.setText(hourLabels[startTime]);
                        tvEndtime.setTag(String.valueOf(endTime));
                        tvEndtime.setText(hourLabels[endTime]);
                        tvFrequency.setTag(String.valueOf(frequencyIndex));
                        tvFrequency.setText(frequencyLabels[frequencyIndex]);
                    }

                } else {
                    tvStarttime.setTag(String.valueOf(startTime));
                    tvStarttime.setText(hourLabels[startTime]);
                    tvEndtime.setTag(String.valueOf(endTime));
                    tvEndtime.setText(hourLabels[endTime]);
                    tvFrequency.setTag(String.valueOf(frequencyIndex));
                    tvFrequency.setText(frequencyLabels[frequencyIndex]);
                }

                
            } else {
                tvStarttime.setTag(String.valueOf(startTime));
                tvStarttime.setText(hourLabels[startTime]);
                tvEndtime.setTag(String.valueOf(endTime));
                tvEndtime.setText(hourLabels[endTime]);
                tvFrequency.setTag(String.valueOf(frequencyIndex));
                tvFrequency.setText(frequencyLabels[frequencyIndex]);
            }
            // Each button is wired to a listener holding this activity and, for the time and
            // frequency buttons, the text view it changes. The set button goes through
            // AutoSyncValidateListener.
            Button btLabel = (Button) findViewById(R.id.btnIncAutosyncStarttime);
            btLabel.setOnClickListener(new TimeHourUpListener(this, tvStarttime));
            btLabel = (Button) findViewById(R.id.btnDecAutosyncStarttime);
            btLabel.setOnClickListener(new TimeHourDownListener(this, tvStarttime));
            btLabel = (Button) findViewById(R.id.btnIncAutosyncEndtime);
            btLabel.setOnClickListener(new TimeHourUpAltListener(this, tvEndtime));
            btLabel = (Button) findViewById(R.id.btnDecAutosyncEndtime);
            btLabel.setOnClickListener(new TimeHourDownAltListener(this, tvEndtime));
            btLabel = (Button) findViewById(R.id.btnIncFrequency);
            btLabel.setOnClickListener(new TimeStepUpListener(this, tvFrequency));
            btLabel = (Button) findViewById(R.id.btnDecFrequency);
            btLabel.setOnClickListener(new TimeStepDownListener(this, tvFrequency));
            btLabel = (Button) findViewById(R.id.btnSetAutosyncTimeSetting);
            btLabel.setOnClickListener(new AutoSyncValidateListener(this));
            btLabel = (Button) findViewById(R.id.btnCancelAutosyncTimeSetting);
            btLabel.setOnClickListener(new CancelResultListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHla.close();
        }
    }

    /**
     * Clears the static ScheduleManager.monthSet only when the activity was not already finishing
     * at pause time, for example when the system destroys it.
     */
    @Override
    protected void onDestroy() {
        if (!finishingFromPause) {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Captured here because isFinishing() reflects the user's exit at this point, before
        // onDestroy runs.
        finishingFromPause = isFinishing();
        super.onPause();
    }
}
