/*
 * Shows and edits an account's advanced sync options: which collections to sync, direct push and
 * periodic sync, and which mail to show. onCreate fills static fields from the first row of the
 * per-key settings table, or from defaults that depend on the selected provider, and builds the
 * button labels and spinner from them. The two choice dialogs are built in onCreateDialog and have
 * their checks set from those same static fields in onPrepareDialog; saveAndFinish packs the
 * fields into the result intent. onPause records the pause time and sets EASSync.flgOnPause, which
 * onResume uses to decide whether to start PausePinEntry with request code 25.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProviderList;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class Advanced extends Activity {
  /**
   * Copied from isFinishing() in onPause so onDestroy can tell whether the activity was closing on
   * purpose when it last lost focus.
   */
  private boolean wasFinishing;
  private final int offState = 0;
  private final int onState = 1;
  /**
   * Static comma-separated collection names, so they are kept across instances of this screen and
   * shared with the listener objects that get this activity; split on "," in onCreate and
   * onPrepareDialog.
   */
  static String syncTypes = "EMAIL,CONTACT,CALENDAR,TASKS";
  /**
   * For directPush and periodicSync, 1 means on and any other value means off.
   */
  static int directPush = 1;
  static int periodicSync = 1;
  /**
   * Stored mail-filter code: spinner position i is stored as i + 1, except position 5, which is
   * stored as 0.
   */
  static int mailFilters = 0;
  Context context;
  /**
   * When false, onPrepareDialog checks every row of the what-to-sync dialog instead of rebuilding
   * the checks from syncTypes.
   */
  boolean useStoredSelection = true;
  /**
   * Takes the static syncTypes value when the instance is built; saveAndFinish falls back to it
   * when syncTypes is blank.
   */
  String defaultSyncTypes = syncTypes;
  /**
   * Stays 0 when counting fails or no settings row exists, and then onResume skips the whole PIN
   * check.
   */
  int recordCount = 0;
  // Time of the last pause
  long lastPauseTime = 0;
  /**
   * Chooses the branch in onResume's PIN check and is cleared as soon as that branch runs.
   */
  boolean pendingPinCheck = false;
  /**
   * Static; once set, onCreate keeps the values already in the static fields instead of reloading
   * them from the database.
   */
  public static boolean settingsSaved = false;
  // route the broadcast intent to class Advanced
  BroadcastReceiver screenReceiver = new AdvancedScreenReceiver(this);

  /**
   * Registered in onResume and unregistered in onStop.
   */
  BroadcastReceiver remoteWipeReceiver = new AdvancedReceiver(this);

  /**
   * Adds the value directly, with no separator, so callers must supply any comma; returns the new
   * list.
   */
  static String appendSyncType(Object value) {
    return syncTypes = syncTypes + value;
  }

  /* Store the selected settings in the result and close the screen */
  static void saveAndFinish(Advanced advanced) {
    Bundle bundle = new Bundle();
    String selectedItem = (String) ((Spinner) advanced
        .findViewById(R.id.spnrAdvShowMail)).getSelectedItem();
    String[] showMailOptions = advanced.getResources().getStringArray(
        R.array.show_mails_from);
    // Finds the spinner's selected text in the option array, e.g. the third option (i = 2) stores
    // 3 and the sixth (i = 5) stores 0; if nothing matches, mailFilters keeps its old value.
    for (int i = 0; i < showMailOptions.length; i++) {
      if (selectedItem.equalsIgnoreCase(showMailOptions[i])) {
        // The last option is stored as 0
        if (i == 5) {
          mailFilters = 0;
        } else {
          mailFilters = i + 1;
        }
        break;
      }
    }
    // A blank list would save no collections, so the list loaded or defaulted in onCreate is used
    // instead.
    if (syncTypes.trim().length() == 0) {
      syncTypes = advanced.defaultSyncTypes;
    }
    Intent result = new Intent();
    bundle.putString("SYNC_COLLECTION", syncTypes);
    bundle.putString("PERIODIC_SYNC", "" + periodicSync);
    bundle.putString("DIRECT_PUSH", "" + directPush);
    bundle.putString("MAIL_SETTINGS", "" + mailFilters);
    // Set before finishing so that a later onCreate reuses these values rather than reading the
    // database.
    settingsSaved = true;
    result.putExtras(bundle);
    advanced.setResult(Activity.RESULT_OK, result);
    advanced.finish();
  }

  /**
   * Clears the periodic flag and returns 0.
   */
  static int disablePeriodicSync() {
    periodicSync = 0;
    return 0;
  }

  protected void onActivityResult(int requestCode, int resultCode,
                                  android.content.Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    try {
      // onActivityResult runs before onResume, so clearing the flag here keeps the return from
      // PausePinEntry from starting another PIN check.
      EASSync.flgOnPause = false;

      if (PolicyHandler.policyUpdateRequired) {
        try {
          // The receiver may already be unregistered, and unregisterReceiver throws in that case,
          // so the exception is ignored.
          unregisterReceiver(screenReceiver);
        } catch (Exception e1) {
          // do nothing
        }

        finish();
      } else {
        switch (requestCode) {
          case 25: {
            if (PolicyHandler.policyUpdateRequired) {
              try {
                unregisterReceiver(screenReceiver);
              } catch (Exception e3) {
                // do nothing
              }

              finish();
            }
          }
        }
      }
    } catch (Exception e) {
      // do nothing
    }
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    context = this;
    AccountDatabase accountDb = new AccountDatabase(context);
    try {
      EASSync.flgOnPause = false;
      this.setContentView(R.layout.advanced);

      Button btnAdvWhatToSync = (Button) this
          .findViewById(R.id.btnAdvWhatToSync);
      btnAdvWhatToSync.requestFocus();

      // Settings come from the first row of the per-key settings table. With no row, defaults are
      // used and recordCount stays 0, which also turns off the PIN check in onResume. The rows are
      // counted even when saved values are reused, so that check still runs.
      try {
        recordCount = accountDb.countTableRows("DB_EAS_SETTINGS"
            + HashUtil.keyHash());
      } catch (Exception e4) {
        e4.printStackTrace();
      }
      if (!settingsSaved) {
        if (recordCount > 0) {
          @SuppressWarnings("deprecation")
          Cursor c = accountDb.queryTable("DB_EAS_SETTINGS"
              + HashUtil.keyHash());
          c.moveToFirst();
          syncTypes = c
              .getString(c.getColumnIndexOrThrow("COLLECTION"));
          defaultSyncTypes = syncTypes;
          directPush = c.getInt(c.getColumnIndexOrThrow("DIRECT_PUSH"));
          periodicSync = c
              .getInt(c.getColumnIndexOrThrow("PERIODIC_SYNC"));
          mailFilters = c.getInt(c
              .getColumnIndexOrThrow("EMAIL_FILTERS"));
          c.close();
        } else {
          // Providers 14, 15 and 16 get no TASKS by default; the same three select the shorter
          // what_to_sync_zl list in the dialog.
          if (ProviderList.selectedProvider == 14
              || ProviderList.selectedProvider == 16
              || ProviderList.selectedProvider == 15) {
            syncTypes = "EMAIL,CONTACT,CALENDAR";
          } else {
            syncTypes = "EMAIL,CONTACT,CALENDAR,TASKS";
          }
          ;
          defaultSyncTypes = syncTypes;
          // Defaults when no row exists: direct push on, periodic sync off, mail filter code 2
          // (the second spinner option).
          directPush = 1;
          periodicSync = 0;
          mailFilters = 2;
        }
      }
      // Builds the button label in stored order, e.g. "EMAIL,CONTACT" gives the email title, a
      // comma and space, then the contact title; EMAIL replaces the text instead of appending, and
      // unknown names are skipped.
      String[] syncCollections = syncTypes.split(",");
      String collections = "";
      for (int i = 0; i < syncCollections.length; i++) {
        if (syncCollections[i].equalsIgnoreCase("EMAIL")) {
          collections = getString(R.string.email_title);
        } else if (syncCollections[i].equalsIgnoreCase("CONTACT")) {
          if (collections.length() == 0) {
            collections = getString(R.string.contact_title);
          } else {
            collections = collections
                + ", " + getString(R.string.contact_title);
          }
        } else if (syncCollections[i].equalsIgnoreCase("CALENDAR")) {
          if (collections.length() == 0) {
            collections = getString(R.string.menu_calendar_label);
          } else {
            collections = collections
                + ", " + getString(R.string.menu_calendar_label);
          }
        } else if (syncCollections[i].equalsIgnoreCase("TASKS")) {
          if (collections.length() == 0) {
            collections = getString(R.string.menu_tasks_label);
          } else {
            collections = collections
                + ", " + getString(R.string.menu_tasks_label);
          }
        }
      }

      btnAdvWhatToSync.setText(collections);
      btnAdvWhatToSync.setOnClickListener(new ShowFirstDialogClickListener(
          this));

      Button btnAdvAutoSync = (Button) this.findViewById(R.id.btnAdvAutoSync);

      String defaultMessage = "";
      String perdiodicMessage = getString(R.string.periodic_sync_message);
      String directMessage = "";

      // Both on gives the direct text, a comma with no space, then the periodic text; both off
      // gives the no-schedules text.
      if (directPush == 1) {
        directMessage = getString(R.string.direct_push_message);
      }

      if (periodicSync == 1) {
        if (directMessage.length() == 0) {
          defaultMessage = perdiodicMessage;
        } else {
          defaultMessage = directMessage + "," + perdiodicMessage;
        }
      } else {
        defaultMessage = directMessage;
      }

      if (defaultMessage.length() == 0) {
        defaultMessage = getString(R.string.no_schedules);
      }
      btnAdvAutoSync.setText(defaultMessage);
      btnAdvAutoSync
          .setOnClickListener(new ShowSecondDialogClickListener(this));

      Spinner spnrAdvShowMail = (Spinner) this
          .findViewById(R.id.spnrAdvShowMail);

      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
          Advanced.this, R.array.show_mails_from,
          android.R.layout.simple_spinner_item);

      adapter
          .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spnrAdvShowMail.setAdapter(adapter);
      // A stored 0 stands for the last option
      spnrAdvShowMail.setSelection(mailFilters == 0 ? 5 : mailFilters - 1);

      Button btnAdvSaveDiscard = (Button) this.findViewById(R.id.btnAdvDiscard);

      btnAdvSaveDiscard.setOnClickListener(new CancelAdvancedClickListener(
          this));

      Button btnAdvSave = (Button) this.findViewById(R.id.btnAdvSave);

      btnAdvSave.setOnClickListener(new ConfirmAdvancedClickListener(this));

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      accountDb.close();
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Set to 1 for providers 14, 15 and 16 to pick the shorter item array.
    int shiftZL = 0;
    switch (id) {
      case 0:
        if (ProviderList.selectedProvider == 14
            || ProviderList.selectedProvider == 16
            || ProviderList.selectedProvider == 15) {
          shiftZL = 1;
        }
        // Item checks are passed as null here because onPrepareDialog sets them each time the
        // dialog is shown.
        dialog = new AlertDialog.Builder(Advanced.this)
            .setTitle(R.string.what_sync)
            .setMultiChoiceItems(shiftZL == 1 ? R.array.what_to_sync_zl
                : R.array.what_to_sync, null,
                new SelectAllMultiChoiceListener(Advanced.this))
            .setPositiveButton(getString(R.string.ok_button),
                new WhatToSyncChoiceListener(Advanced.this))
            .setNegativeButton(getString(R.string.cancel_button),
                new NoOpDialogClickListener(Advanced.this)).create();
        break;
      case 1:
        // The cancel button has no listener, so it only dismisses the dialog.
        dialog = new AlertDialog.Builder(Advanced.this)
            .setTitle(R.string.auto_sync)
            .setMultiChoiceItems(R.array.auto_sync,
                null, new NoOpMultiChoiceListener(Advanced.this))
            .setPositiveButton(getString(R.string.ok_button),
                new AutoSyncChoiceClickListener(Advanced.this))
            .setNegativeButton(getString(R.string.cancel_button), null).create();
        break;
      default:
        dialog = null;
    }
    return dialog;
  }

  @Override
  protected void onDestroy() {
    // Reset only when the screen was not finishing at its last pause, for example when the system
    // destroys it.
    if (!wasFinishing) {
      ScheduleManager.monthSet = false;
    }
    // Unregister for the screen receiver event.
    try {
      unregisterReceiver(screenReceiver);
    } catch (Exception e) {
      // do nothing
    }
    super.onDestroy();
  }

  @SuppressWarnings("static-access")
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      // Unregisters before the back key is passed on, since super may finish the activity.
      case KeyEvent.KEYCODE_BACK:
        // Unregister for the screen receiver event.
        try {
          unregisterReceiver(screenReceiver);
        } catch (Exception e) {
          // do nothing
        }
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Must be read here, while the activity is pausing, for use later in onDestroy.
    wasFinishing = isFinishing();
    EASSync.flgOnPause = true;
    // Record pause time
    Calendar cal = Calendar.getInstance();
    cal.setTime(cal.getTime());
    // Compared with the current time in onResume to get how long the screen was in the background.
    lastPauseTime = cal.getTimeInMillis();
  }

  /* Preset the checked items of the dialogs */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Both dialogs from onCreateDialog are AlertDialogs, so the cast holds for ids 0 and 1.
    AlertDialog alertDialog = (AlertDialog) dialog;
    ListView list = alertDialog.getListView();
    String[] selections = null;
    boolean[] checkedItems = null;
    switch (id) {
      case 0: // What to sync dialog
        selections = syncTypes.split(",");
        // Row 0 is the select-all row; rows 1 to 4 are email, contacts, calendar and tasks; there
        // are five slots, one for each possible row.
        checkedItems = new boolean[] {
            false, false, false, false, false
        };
        if (!useStoredSelection) {
          checkedItems = new boolean[] {
              true, true, true, true, true
          };
        } else {
          for (int i = 0; i < selections.length; i++) {
            if (selections[i].equalsIgnoreCase("EMAIL")) {
              checkedItems[1] = true;
            } else if (selections[i].equalsIgnoreCase("CONTACT")) {
              checkedItems[2] = true;
            } else if (selections[i].equalsIgnoreCase("CALENDAR")) {
              checkedItems[3] = true;
            } else if (selections[i].equalsIgnoreCase("TASKS")) {
              checkedItems[4] = true;
            }
          }
          // Select-all is checked when all four are on, or for providers 14, 15 and 16 when the
          // three collections they offer are on.
          if (checkedItems[1] && checkedItems[2] && checkedItems[3]
              && checkedItems[4]) {
            checkedItems[0] = true;
          } else if (ProviderList.selectedProvider == 14
              || ProviderList.selectedProvider == 16
              || ProviderList.selectedProvider == 15) {
            if (checkedItems[1] && checkedItems[2] && checkedItems[3]) {
              checkedItems[0] = true;
            }
          }
        }
        for (int i = 0; i < list.getCount(); i++) {
          list.setItemChecked(i, checkedItems[i]);
        }
        break;
      case 1: // Periodic sync schedule
        // Row 0 is direct push and row 1 is periodic sync.
        checkedItems = new boolean[] {
            false, false
        };
        if (directPush == 1) {
          checkedItems[0] = true;
        }

        if (periodicSync == 1) {
          checkedItems[1] = true;
        }

        for (int i = 0; i < list.getCount(); i++) {
          list.setItemChecked(i, checkedItems[i]);
        }

        break;
    }

  }

  @SuppressWarnings("static-access")
  @Override
  protected void onResume() {
    super.onResume();
    // Registered on every resume and unregistered in onStop, so the two stay paired.
    registerReceiver(remoteWipeReceiver, new IntentFilter(
        "com.galmeren.eas.remotewipe"));

    // Register for the screen on event from lock screen.
    try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
    IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    this.registerReceiver(screenReceiver, screenFilter);
    // Register for the screen off event from lock screen.
    screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    // The same receiver is registered a second time with its own filter, so it gets both screen-on
    // and screen-off broadcasts.
    this.registerReceiver(screenReceiver, screenFilter);

    // The check runs only when a settings row was found and flgOnPause is still set from onPause,
    // not cleared by onCreate or onActivityResult.
    if (recordCount > 0) {
      if (EASSync.flgOnPause) {
        EASSync.flgOnPause = false;
        // Pause processing
        // Check if length of pause was greater than threshold
        AccountDatabase accountDb = new AccountDatabase(context);
        try {
          Cursor c = accountDb.queryTable("DB_EAS_ACCOUNT"
              + HashUtil.keyHash());
          c.moveToFirst();
          String lastLogin = c
              .getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
          int rememberPin = c.getInt(c
              .getColumnIndexOrThrow("REMEMBER_PIN"));
          int inactiveTime = c.getInt(c
              .getColumnIndexOrThrow("INACTIVE_TIME"));
          String eType = c.getString(c
              .getColumnIndexOrThrow("SERVER_TYPE"));
          c.close();
          // With inactiveTime > 0, server type "2.5" counts it in minutes and others in seconds,
          // e.g. 5 gives 300000 or 5000 ms; otherwise rememberPin 1, 3 or 5 is used as minutes,
          // e.g. 3 gives 180000. In all other cases the threshold stays 0.
          long threshold = 0;
          // Get the threshold in milliseconds
          if (inactiveTime > 0) {
            if ("2.5".equals(eType)) {
              threshold = (inactiveTime * 60 * 1000);
            } else {
              threshold = (inactiveTime * 1000);
            }
          } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
            threshold = (rememberPin * 60 * 1000);
          }
          // Current time
          Calendar cal = Calendar.getInstance();
          cal.setTime(cal.getTime());
          long currentTime = cal.getTimeInMillis();
          // Get elapsed
          long elapsedMillis = currentTime - lastPauseTime;
          // On this path only the inactivity rules apply; rememberPin 0 and 24 do not cause a
          // prompt here.
          if (pendingPinCheck) {
            pendingPinCheck = false;
            // Always ask for PIN on Lack of Activity lockout.and Auto Lock
            if ((inactiveTime > 0 && elapsedMillis >= threshold)
                || (inactiveTime == -1 && elapsedMillis >= threshold && (rememberPin == 1
                    || rememberPin == 3 || rememberPin == 5))) {
              // Sets the shared flags, turning a deviceWipe of -1 into 3 and keeping any other
              // value, then starts PausePinEntry; its result comes back to onActivityResult as
              // request 25.
              EASSync.flgPinEntry = true;
              EASSync.deviceWipe = EASSync.deviceWipe == -1 ? 3
                  : EASSync.deviceWipe;
              EASSync.passwordExpiration = 1;
              Intent pausePin = new Intent(Advanced.this,
                  PausePinEntry.class);
              startActivityForResult(pausePin, 25);
            }
          } else {
            // Ask for PIN always, once the day has changed, or after
            // the selected time of inactivity.
            if (
                (rememberPin == 0 // Ask at app launch force
                || // option

                (rememberPin == 24 && // Ask at app launch once after
                // day change selection
                !lastLogin.equals(String.valueOf(cal
                    .get(Calendar.DAY_OF_MONTH))))) ||
            // lack of activity as selected, auto lock selected
                (elapsedMillis >= threshold && (rememberPin == 1
                    || rememberPin == 3 || rememberPin == 5))) {
              // Pause dialog
              EASSync.flgPinEntry = true;
              // Reached when rememberPin is 0, when it is 24 and lastLogin differs from today's
              // day of month (e.g. "14" against 15), or when the inactivity time has passed for
              // rememberPin 1, 3 or 5.
              EASSync.deviceWipe = EASSync.deviceWipe == -1 ? 3
                  : EASSync.deviceWipe;
              EASSync.passwordExpiration = 1;
              Intent pausePin = new Intent(Advanced.this,
                  PausePinEntry.class);
              startActivityForResult(pausePin, 25);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          accountDb.close();
        }
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      // Pairs with the registration in onResume; the exception is ignored in case the receiver is
      // not registered.
      unregisterReceiver(remoteWipeReceiver);
    } catch (Exception e) {
      // Do nothing
    }
  }
}
