package com.galmeren.eas.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskAddEdit;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskRecurrenceTypes;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskView;
import com.galmeren.eas.mobile.ui.activity.tasks.TasksFolders;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.StringCipher;

import java.util.Calendar;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Tasks (jobs 37-39) against the local server's "vtodo%2Fpersonal" folder, through the task screens. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    static final String EMAIL = "user2@example.test";

    /** A fresh program state holding the account as the setup screens save it. */
    /** Refresh in the tasks list's menu, until its sync (148) has ended. */
    static void refresh(TasksFolders folders) throws Exception {
        shadowOf(folders).clickMenuItem(1);
        awaitSync(folders, "the refresh (148) ended");
    }

    /** Runs the main looper until the tasks list's sync progress is gone (at most 60 s). */
    static void awaitSync(TasksFolders folders, String what) throws Exception {
        ShadowLooper.idleMainLooper();
        View progress = folders.findViewById(R.id.sync_progress);
        long end = System.currentTimeMillis() + 60000;
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(what, View.GONE, progress.getVisibility());
    }

    static Account account(Context context) throws Exception {
        Account a = new Account();
        a.setServer("127.0.0.1:8080");
        a.setUsername(EMAIL);
        a.setEmail(EMAIL);
        a.setDomain("");
        a.setPassword("secret2");
        a.setServerType("12.1");
        HashUtil.key = EMAIL;
        // one Application per test here, one per process in the program: the singletons take this one
        TaskReminders.instance = null;
        SyncRunner.removeInstance(EMAIL);
        SyncManager.getInstance().addAccount(context, EMAIL);
        SyncRunner.getInstanceForKey(context, EMAIL);
        SyncRunner.deviceId = "TaskJobs" + System.nanoTime(); // a sync state of its own on the server
        PolicyHandler.saveAccount(a, context);
        // the settings row as the setup screens store it, alerts and reminders on
        AccountDatabase settings = new AccountDatabase(context);
        settings.insertRecord("DB_EAS_SETTINGS" + HashUtil.hashOf(EMAIL),
                new String[] { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
                        "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" },
                new String[] { "EMAIL", "0", "0", "1", "1", "0", "", "", "1", EMAIL });
        settings.close();
        // the stored form, as the task screens load it
        StringCipher cipher = new StringCipher();
        cipher.initBackupKey();
        a.setPassword(cipher.encrypt("secret2"));
        return a;
    }

    /** The synced task of the account with that subject, as the task lists load it. */
    static Task find(Context context, String subject) {
        Task[] tasks = TaskLoader.loadTasks(context, "tab_all", "SUBJECT", EMAIL);
        for (int i = 0; tasks != null && i < tasks.length; i++) {
            if (subject.equals(tasks[i].getSubject())) {
                return tasks[i];
            }
        }
        return null;
    }

    /** Whether a row shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of the list that shows the subject, once the list has loaded it. */
    static int rowOf(ListView list, String subject) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (shows(list.getAdapter().getView(i, null, list), subject)) {
                    return i;
                }
            }
        }
        throw new AssertionError("the list does not show " + subject);
    }

    /** Opens the task list (all tasks), waits until it shows the subject and taps that row; the TaskView it starts. */
    static TaskView open(String subject) throws Exception {
        TasksFolders.currentTab = "tab_all";
        TasksFolders folders = Robolectric.buildActivity(TasksFolders.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.tasksList);
        int position = rowOf(list, subject);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent started = shadowOf(folders).getNextStartedActivity();
        assertEquals(TaskView.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TaskView.class, started).setup().get();
    }

    /** Fills TaskAddEdit (started with the intent; due date in three days, reminder tomorrow when asked) and saves; waits until the sync ends it. */
    static void saveInTaskAddEdit(Intent intent, String subject, boolean reminder) throws Exception {
        saveInTaskAddEdit(intent, subject, reminder, 3);
    }

    /** As above, due in that many days. */
    static void saveInTaskAddEdit(Intent intent, String subject, boolean reminder, int dueInDays) throws Exception {
        TaskAddEdit screen = Robolectric.buildActivity(TaskAddEdit.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtTaskSubject)).setText(subject);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, dueInDays);
        screen.findViewById(R.id.txtTaskDueDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        if (reminder) {
            screen.findViewById(R.id.chkTaskReminder).performClick();
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, 1);
            screen.findViewById(R.id.txtTaskRemDate).performClick();
            picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        screen.findViewById(R.id.btnTaskSave).performClick();
        // the progress screen it starts (request 3) runs while the sync does
        Robolectric.buildActivity(ProgressView.class, shadowOf(screen).getNextStartedActivity()).setup();
        long end = System.currentTimeMillis() + 60000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("the tasks sync (148) ended and closed the screen", screen.isFinishing());
    }

    @Test
    public void aTaskSavedInTaskAddEditReachesTheServerAndShowsInTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context);
        String subject = "task " + System.nanoTime();
        saveInTaskAddEdit(null, subject, false);
        Task saved = find(context, subject);
        assertNotNull("saved locally", saved);
        String due = saved.getDueDate().substring(0, 10);

        // a clean program state: the account's tables and keys anew, then the Tasks sync the worker runs
        SyncManager.getInstance().removeAccount(context, EMAIL);
        account(context);
        assertEquals(null, find(context, subject));
        SyncRunner.syncTasks(a, null);
        Task synced = find(context, subject);
        assertNotNull("the server sent the task back", synced);
        assertEquals(due, synced.getDueDate().substring(0, 10));
        assertEquals("saved without notes: the server's empty <Data/> reads as empty", "", synced.getNotes());

        // the list (all tasks) shows it; a tap opens TaskView on it
        TaskView view = open(subject);
        assertEquals(subject, ((TextView) view.findViewById(R.id.taskViewSubject)).getText().toString());
    }

    @Test
    public void aTaskDueTodayShowsUnderDueToday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context);
        String subject = "today " + System.nanoTime();
        saveInTaskAddEdit(null, subject, false, 0);
        // the Due Today folder, as MenuGrid's Tasks opens it
        TasksFolders.currentTab = "tab_today";
        TasksFolders folders = Robolectric.buildActivity(TasksFolders.class).setup().get();
        rowOf((ListView) folders.findViewById(R.id.tasksList), subject);
    }

    @Test
    public void aTaskReminderArmsTheTaskAlarmAndItsRemovalCancelsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // what other runs left on the server comes in first; this task's reminder is then the only one
        SyncRunner.syncTasks(account(context), null);
        TaskStore rows = new TaskStore(context);
        rows.clearTable("DB_EAS_TASK_REM" + HashUtil.hashOf(EMAIL));
        rows.close();
        String subject = "reminder " + System.nanoTime();
        saveInTaskAddEdit(null, subject, true);
        // the task reminders are painted white: their screen gets the dark theme
        assertTrue(com.galmeren.eas.calendar.CalendarJobsTest.dark(context,
                com.galmeren.eas.mobile.ui.activity.tasks.TaskReminderView.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull("an alarm is armed", alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("TASK_REM", fired.getAction());
        assertEquals(EMAIL, fired.getStringExtra("EMAIL"));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("tomorrow, as picked", tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));

        // the alarm goes off: ReminderAlertReceiver shows the task notification (id 5)
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("the reminder is shown", shadowOf(notifications).getNotification(5));

        // the reminder removed (task deleted or reminder unchecked): its alarm is cancelled
        TaskReminders.getInstance(context).removeReminder(find(context, subject).getServerId(), EMAIL);
        assertEquals("no alarm left", null, alarms.peekNextScheduledAlarm());
    }

    @Test
    public void anEditAndADeleteMadeInTaskViewReachTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context);
        String subject = "edit " + System.nanoTime();
        saveInTaskAddEdit(null, subject, false);

        // TaskView menu Edit opens TaskAddEdit on the shown task; its save sends a Change
        TaskView view = open(subject);
        shadowOf(view).clickMenuItem(1);
        String changed = subject + " changed";
        saveInTaskAddEdit(shadowOf(view).getNextStartedActivity(), changed, false);
        SyncManager.getInstance().removeAccount(context, EMAIL);
        account(context);
        SyncRunner.syncTasks(a, null);
        assertNotNull("the server holds the change", find(context, changed));
        assertEquals(null, find(context, subject));

        // TaskView menu Delete (confirmed), then Refresh in the list sends the Delete
        view = open(changed);
        shadowOf(view).clickMenuItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(view.isFinishing());
        TasksFolders folders = Robolectric.buildActivity(TasksFolders.class).setup().get();
        refresh(folders);
        SyncManager.getInstance().removeAccount(context, EMAIL);
        account(context);
        SyncRunner.syncTasks(a, null);
        assertEquals("the server no longer holds it", null, find(context, changed));
    }

    @Test
    public void aTaskMarkedCompleteInTheListIsCompleteOnTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context);
        String subject = "done " + System.nanoTime();
        saveInTaskAddEdit(null, subject, false);

        // long press on its row in the list, "Mark Complete"; the list then syncs (148)
        TasksFolders.currentTab = "tab_all";
        TasksFolders folders = Robolectric.buildActivity(TasksFolders.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.tasksList);
        int position = rowOf(list, subject);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        ShadowLooper.idleMainLooper();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mark Complete", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        awaitSync(folders, "the sync (148) ended");

        SyncManager.getInstance().removeAccount(context, EMAIL);
        account(context);
        SyncRunner.syncTasks(a, null);
        Task synced = find(context, subject);
        assertNotNull(synced);
        assertEquals("complete on the server", 1, synced.getComplete());
    }

    @Test
    public void aRecurringTaskCompletedOfflineAfterADeleteKeepsAnIdOfItsOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context);
        // no network: the saved tasks stay on the phone under temporary ids
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String gone = "gone " + System.nanoTime(), daily = "daily " + System.nanoTime();
        for (String subject : new String[] { gone, daily }) {
            TaskAddEdit screen = Robolectric.buildActivity(TaskAddEdit.class).setup().get();
            ((EditText) screen.findViewById(R.id.txtTaskSubject)).setText(subject);
            if (subject == daily) {
                // Recurrence: Daily, every day, taken as TaskRecurrenceTypes gives it
                screen.findViewById(R.id.txtTaskRecurrence).performClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
                Intent toTypes = shadowOf(screen).getNextStartedActivity();
                TaskRecurrenceTypes types = Robolectric.buildActivity(TaskRecurrenceTypes.class, toTypes).setup().get();
                types.findViewById(R.id.btnRecDone).performClick();
                shadowOf(screen).receiveResult(toTypes, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
            }
            screen.findViewById(R.id.btnTaskSave).performClick();
            // the sync fails; OK on its alert leaves the task for the next sync
            for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
                AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
                if (alert != null && alert.isShowing() && "ERROR".equals(String.valueOf(shadowOf(alert).getTitle()))) {
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
            }
            assertTrue("saved for the next sync", screen.isFinishing());
        }

        // in the list: the first deleted (confirmed), then the daily one marked complete
        TasksFolders.currentTab = "tab_all";
        TasksFolders folders = Robolectric.buildActivity(TasksFolders.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.tasksList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        list.getChildAt(rowOf(list, gone) - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list.getChildAt(rowOf(list, daily) - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();

        // the completed instance and the next occurrence: two tasks, two ids
        HashSet<String> ids = new HashSet<String>();
        Task[] tasks = TaskLoader.loadTasks(context, "tab_all", "SUBJECT", EMAIL);
        for (int i = 0; i < tasks.length; i++) {
            if (daily.equals(tasks[i].getSubject())) {
                assertTrue("two tasks share the id " + tasks[i].getServerId(), ids.add(tasks[i].getServerId()));
            }
        }
        assertEquals(2, ids.size());
    }

    @Test
    public void aRefreshAfterAnotherAccountWasMadeCurrentTurnsTheListsAccountSyncBackOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context);
        TasksFolders.currentTab = "tab_all";
        TasksFolders folders = Robolectric.buildActivity(TasksFolders.class).setup().get();
        // another screen has since made another account the current one; the list keeps its own
        HashUtil.key = "user1@example.test";
        refresh(folders);
        assertEquals("sync is on again for the list's account", Boolean.TRUE,
                com.galmeren.eas.sync.SyncManager.syncEnabled.get(EMAIL));
    }

    @Test
    public void aRefreshOfTheTaskExpListAfterAnotherAccountWasMadeCurrentTurnsItsSyncBackOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context);
        AccountDatabase settings = new AccountDatabase(context); // tasks chosen in What to Sync
        settings.updateRecord("DB_EAS_SETTINGS" + HashUtil.hashOf(EMAIL), new String[] { "COLLECTION" }, new String[] { "EMAIL,TASKS" });
        settings.close();
        // the list as TaskRedirectTask opens it; while its sync runs, another screen makes another
        // account current
        TaskExpList list = Robolectric.buildActivity(TaskExpList.class).setup().get();
        com.galmeren.eas.sync.SyncManager.syncEnabled.remove(EMAIL);
        shadowOf(list).clickMenuItem(1);
        Robolectric.buildActivity(ProgressView.class, shadowOf(list).getNextStartedActivity()).setup();
        HashUtil.key = "user1@example.test";
        com.galmeren.eas.sync.SyncManager.syncEnabled.remove(HashUtil.key);
        long end = System.currentTimeMillis() + 60000;
        while (!com.galmeren.eas.sync.SyncManager.syncEnabled.containsKey(HashUtil.key)
                && !Boolean.TRUE.equals(com.galmeren.eas.sync.SyncManager.syncEnabled.get(EMAIL)) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("sync is on again for the list's account", Boolean.TRUE,
                com.galmeren.eas.sync.SyncManager.syncEnabled.get(EMAIL));
    }

    @Test
    public void aSyncOfEveryChosenCollectionWithEmailAndTasksBringsTheTasks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account a = account(context);
        String subject = "both " + System.nanoTime();
        saveInTaskAddEdit(null, subject, false);
        SyncManager.getInstance().removeAccount(context, EMAIL);
        account(context);
        AccountDatabase settings = new AccountDatabase(context); // Email and Tasks chosen in What to Sync
        settings.updateRecord("DB_EAS_SETTINGS" + HashUtil.hashOf(EMAIL), new String[] { "COLLECTION" }, new String[] { "EMAIL,TASKS" });
        settings.close();
        // the sync of every chosen collection, as command 145 (Sync in MenuGrid) runs it
        SyncRunner.syncAccount(a, null);
        assertNotNull("the server's task came in", find(context, subject));
    }

    @Test
    public void theTaskExpListChangesAGroupsRowsOnlyOnTheUiThread() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        account(context);
        saveInTaskAddEdit(null, "row " + System.nanoTime(), false);
        TaskExpList list = Robolectric.buildActivity(TaskExpList.class).setup().get();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // "All" tapped; while its tasks load, the UI thread (this one) goes on drawing the list
        list.getExpandableListView().expandGroup(0);
        int drawn = adapter.getChildrenCount(0);
        Thread.sleep(2000);
        assertEquals("the rows of the open group changed off the UI thread", drawn, adapter.getChildrenCount(0));
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getChildrenCount(0) == drawn && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("the group shows its tasks", adapter.getChildrenCount(0) > drawn);
    }
}
