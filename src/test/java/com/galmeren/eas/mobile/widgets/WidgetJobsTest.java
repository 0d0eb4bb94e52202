/*
 * Robolectric tests that drive the app's home-screen widgets, its inbox list widget, the SMS
 * screen and the account authenticator service end to end. Most tests first call account(), which
 * runs the launcher and stores an account under a unique address, so later steps can find that
 * address in the widgets and in the mail table named from its hash. click() acts as the system's
 * broadcast routing: it taps a widget, checks the single broadcast sent, hands it to that provider
 * and returns the screen the provider started. Static fields such as HashUtil.key are shared
 * across tests, and account() overwrites them on each call.
 */
package com.galmeren.eas.mobile.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.mobile.ui.activity.contact.SendSMS;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.mobile.ui.activity.email.ReadMail;
import com.galmeren.eas.mobile.ui.activity.tasks.TasksFolders;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.activity.setup.AccountSetupBasics;
import com.galmeren.email.service.EasAuthenticatorService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Home-screen widgets, SMS to a contact's number and the system account authenticator. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * The app started once (the launcher makes the account list table) and an account stored as the
     * account screen stores it (its tables, the account list row).
     */
    static String account(Application context) {
        // Reset before the launcher is built so that a value left by an earlier test cannot carry
        // into this setup.
        ScheduleManager.monthSet = false;
        // setup() takes the launcher through create, start and resume, which has to happen before
        // the account row below is saved.
        Robolectric.buildActivity(EASSync.class).setup();
        ScheduleManager.monthSet = false; // its "running" mark, gone with its process
        // Drains every activity the launcher queued, so later getNextStartedActivity calls see
        // only what widgets or screens start afterwards.
        while (shadowOf(context).getNextStartedActivity() != null) {
        }
        // nanoTime makes each address unique, so tables and rows left by earlier tests in the same
        // run are never taken for this account's.
        String email = "widget" + System.nanoTime() + "@example.test";
        Account a = new Account();
        a.setServerName("127.0.0.1:8080");
        a.setUsername(email);
        a.setEmail(email);
        a.setDomain("");
        a.setPassword("secret1");
        a.setServerType("12.1");
        a.setAccountType((short) 13);
        // Static and shared by all tests: each call replaces it with the new address before the
        // account is registered and saved.
        HashUtil.key = email;
        // The removal test later undoes this registration with SyncManager.removeAccount on the
        // same address.
        SyncManager.getInstance().addAccount(context, email);
        PolicyHandler.saveAccount(a, context);
        return email;
    }

    /**
     * The click broadcast the widget sends, handed to its own provider as the system does (the
     * test's broadcasts reach every receiver with the action), and the screen that then starts.
     */
    static Intent click(Application app, AppWidgetProvider provider, View widget) {
        // Cleared first so that the size check below counts only the broadcast this tap sends.
        shadowOf(app).clearBroadcastIntents();
        widget.findViewById(R.id.fullWidget).performClick();
        // Runs pending main-looper work so that everything the click posted has happened before
        // the checks.
        ShadowLooper.idleMainLooper();
        // Drains activities started by the tap itself, so the returned value can only be what the
        // provider starts from the broadcast.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(EmailViewWidget.clickAction, sent.get(0).getAction());
        // The broadcast must be explicit and aimed at this provider's class, since four providers
        // share clickAction; that is what makes the manual handoff below match the system's
        // delivery.
        assertEquals(provider.getClass().getName(), sent.get(0).getComponent().getClassName());
        // No looper idle follows, so the returned intent is whatever onReceive started directly,
        // or null when it started nothing, as the removed-account test expects.
        provider.onReceive(app, sent.get(0));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void widgetsShowTheAccountAndOpenItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = account(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The three arrays are parallel: index i pairs a provider with the screen its click must
        // open and the title it must show. For example, index 1 is CalendarViewWidget,
        // CalendarDayView and "Calendar".
        Class<?>[] providers = { EmailViewWidget.class, CalendarViewWidget.class, ContactsViewWidget.class,
                TasksViewWidget.class };
        Class<?>[] screens = { EmailFolders.class, CalendarDayView.class, ContactList.class, TasksFolders.class };
        String[] titles = { "Email", "Calendar", "Contacts", "Tasks" };
        for (int i = 0; i < providers.length; i++) {
            // createWidget instantiates the provider and runs its update on the shared common
            // layout; the cast is needed because the array holds plain Class objects.
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) providers[i],
                    R.layout.common_widget_layout);
            View widget = widgets.getViewFor(id);
            assertEquals(titles[i], ((TextView) widget.findViewById(R.id.widgetTitle)).getText().toString());
            // Every provider shows the address that account() stored, which proves the widgets
            // read the saved account.
            assertEquals(email, ((TextView) widget.findViewById(R.id.widgetEmail)).getText().toString());
            Intent started = click(app, widgets.getAppWidgetProviderFor(id), widget);
            assertNotNull(titles[i] + " widget opened nothing", started);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // One tap must start exactly one screen.
            assertNull(titles[i] + " widget opened more", shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void inboxListWidgetListsTheInboxAndOpensTheTappedMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = account(app);
        // Static field reset to null so that no value from a previous test reaches this one.
        EmailFolders.account = null;
        String subject = "Widget " + System.nanoTime();
        // two Inbox mails stored as the mail sync stores them; the older one is tapped
        MailStore store = new MailStore(app);
        for (int i = 0; i < 2; i++) {
            MailMessage m = new MailMessage();
            m.setServerId("5:" + i);
            m.setOrganizer("\"Sender " + i + "\" <user2@example.test>");
            m.setStartTime(subject + " " + i);
            m.setBody("Body " + i);
            m.setRead("0");
            m.setMessageClass("IPM.Note");
            // Received times: i=0 is two hours back (3600000 × 2) and i=1 is one hour back, so
            // mail 1 is the newer one.
            m.setDateReceived(System.currentTimeMillis() - 3600000L * (2 - i));
            m.setFolderName("Inbox");
            // The table name joins the mail prefix with the hash of the address, so both mails
            // land in this account's table.
            store.insertMessage("DB_EAS_EMAIL" + HashUtil.hashOf(email), m);
        }

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ListWidgetProvider.class, R.layout.list_widget_layout);
        assertEquals(email, ((TextView) widgets.getViewFor(id).findViewById(R.id.widgetEmail)).getText().toString());

        // The bind intent carries the id of the widget that the factory serves.
        Intent bind = new Intent(app, ListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListWidgetService.class).create().get()
                .onGetViewFactory(bind);
        // onCreate before onDataSetChanged follows the order in which the system calls a factory;
        // rows are counted only after the data has loaded.
        rows.onCreate();
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        int tapped = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            // apply inflates the RemoteViews into a real view inside a throwaway parent so that
            // its TextViews can be read.
            View row = rows.getViewAt(i).apply(app, new FrameLayout(app));
            if ((subject + " 0").equals(((TextView) row.findViewById(R.id.widget_subject)).getText().toString())) {
                assertEquals("Sender 0", ((TextView) row.findViewById(R.id.widget_from)).getText().toString());
                assertEquals("the body preview", "Body 0", ((TextView) row.findViewById(R.id.widget_body)).getText().toString());
                tapped = i;
            }
        }
        // Newest first puts mail 1 at row 0, which leaves the checked mail 0 at row 1.
        assertEquals("newest first", 1, tapped);

        // the row's fill-in (ITEMID) merged into the list's CLICK_LISTVIEW template
        app.sendBroadcast(new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.clickListViewAction)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("ITEMID", tapped));
        // The broadcast is handled on the main looper; idling it lets the provider start ReadMail
        // before the check.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("the row opened nothing", started);
        assertEquals(ReadMail.class.getName(), started.getComponent().getClassName());
        // Building ReadMail from the started intent checks that its extras point at the tapped
        // mail, and not only at the right screen.
        ReadMail screen = Robolectric.buildActivity(ReadMail.class, started).setup().get();
        assertEquals(subject + " 0", ((TextView) screen.findViewById(R.id.readMailSubject)).getText().toString());
    }

    @Test
    public void smsIsSentAndItsStatusShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account(app);
        // The PHONE extra supplies the destination number.
        SendSMS screen = Robolectric.buildActivity(SendSMS.class,
                new Intent(app, SendSMS.class).putExtra("PHONE", "5550123")).setup().get();
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Meeting at ten");
        screen.findViewById(R.id.btnSendSMS).performClick();

        // The shadow records the last text sent; its sent and delivery PendingIntents are checked
        // through the actions they wrap.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550123", sent.getDestinationAddress());
        assertEquals("Meeting at ten", sent.getText());
        assertEquals("SMS_SENT", shadowOf(sent.getSentIntent()).getSavedIntent().getAction());
        assertEquals("SMS_DELIVERED", shadowOf(sent.getDeliveryIntent()).getSavedIntent().getAction());

        // the radio's report on the sent intent
        app.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null,
                Activity.RESULT_OK, null, null);
        // Idling delivers the ordered broadcast to the screen's receiver, which shows the toast
        // and finishes the screen.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRemovedAccountEmptiesTheListAndWidgetClicksOpenNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String email = account(app);
        // A single read Inbox mail, so that the list starts with exactly one row.
        MailMessage m = new MailMessage();
        m.setServerId("5:1");
        m.setOrganizer("user2@example.test");
        m.setStartTime("Removed " + System.nanoTime());
        m.setRead("1");
        m.setDateReceived(System.currentTimeMillis());
        m.setFolderName("Inbox");
        new MailStore(app).insertMessage("DB_EAS_EMAIL" + HashUtil.hashOf(email), m);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int list = widgets.createWidget(ListWidgetProvider.class, R.layout.list_widget_layout);
        int mail = widgets.createWidget(EmailViewWidget.class, R.layout.common_widget_layout);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(ListWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, list));
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());

        // the account screen's removal
        SyncManager.getInstance().removeAccount(app, email);
        // Reloading after the removal gives zero rows, so the list no longer reads the removed
        // account's mail.
        rows.onDataSetChanged();
        assertEquals(0, rows.getCount());
        // click() returns null here because the email widget's provider starts nothing once the
        // account is gone.
        assertNull(click(app, widgets.getAppWidgetProviderFor(mail), widgets.getViewFor(mail)));
        // No widget id and ITEMID 0 against a list that is now empty; the check below requires
        // that nothing starts.
        app.sendBroadcast(new Intent(app, ListWidgetProvider.class).setAction(ListWidgetProvider.clickListViewAction)
                .putExtra("ITEMID", 0));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void smsWithoutTextIsNotSentAndFailedReportsAreShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account(app);
        SendSMS screen = Robolectric.buildActivity(SendSMS.class,
                new Intent(app, SendSMS.class).putExtra("PHONE", "5550123")).setup().get();
        // Sending with the message field empty shows the warning toast and sends nothing.
        screen.findViewById(R.id.btnSendSMS).performClick();
        assertEquals(app.getString(R.string.sms_warning), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Radio test");
        screen.findViewById(R.id.btnSendSMS).performClick();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // RESULT_ERROR_RADIO_OFF on the sent intent must produce the radio_off toast.
        app.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null,
                SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.radio_off), ShadowToast.getTextOfLatestToast());
        // RESULT_CANCELED on the delivery intent must produce sms_not_delivered.
        app.sendOrderedBroadcast(shadowOf(sent.getDeliveryIntent()).getSavedIntent(), null, null, null,
                Activity.RESULT_CANCELED, null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sms_not_delivered), ShadowToast.getTextOfLatestToast());
        // The screen finishes even when both reports are failures.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAuthenticatorAnswersAddAccountWithTheSetupScreen() throws Exception {
        EasAuthenticatorService service = Robolectric.buildService(EasAuthenticatorService.class).create().get();
        // AbstractAccountAuthenticator checks this permission on its binder calls, so it is
        // granted before addAccount.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // A one-element array lets the anonymous callback store the result that the test reads
        // afterwards.
        final Bundle[] answer = new Bundle[1];
        // onBind answers the authenticator action with a binder; asInterface wraps it so that
        // addAccount goes through the same interface the account manager uses.
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    public void onResult(Bundle result) {
                        answer[0] = result;
                    }

                    public void onRequestContinued() {
                    }

                    public void onError(int code, String message) {
                    }
                }, "com.galmeren.eas", null, null, new Bundle());
        // A KEY_INTENT in the result tells the caller to start that intent to finish adding the
        // account.
        Intent setup = answer[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AccountSetupBasics.class.getName(), setup.getComponent().getClassName());
        // An intent with any other action binds to nothing.
        assertNull(service.onBind(new Intent("other")));
    }
}
