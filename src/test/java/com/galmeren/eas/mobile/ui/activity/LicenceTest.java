/*
 * Checks the licence paths against a local server and confirms the app never reaches the paid
 * state. One test saves an account, lets the menu start a trial, backdates the trial start by 15
 * days and expects a locking dialog whose Buy leaves the app unpaid and whose Quit closes the
 * menu. The other sends the e-mail and device licence checks and confirms from the server's access
 * log that each was refused with 403. paid reads the purchase flag, awaitDialog polls for a titled
 * dialog, and openMenu resets static flags before building MenuGrid.
 */
package com.galmeren.eas.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.http.EasConnection;
import com.galmeren.eas.mobile.ui.activity.account.LicenseValidate;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Trial expiry, Buy through the billing stand-in and the licence server checks: all stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    private static boolean paid(Context context) {
        // The flag reads false when the preference has never been written.
        return context.getSharedPreferences("LICENSE_STATUS", 0).getBoolean("PURCHASE_STATUS", false);
    }

    /** Runs the main looper until the latest dialog is showing with this title (30 s at most). */
    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        // 300 rounds of 100 ms give about 30 seconds; only the latest dialog is checked, so an
        // earlier dialog with the same title does not count.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null title into "null", so the comparison cannot throw.
            if (d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()))) {
                return d;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** MenuGrid as EASSync starts it in a new process (EASSync clears these on start). */
    private static ActivityController<MenuGrid> openMenu(Context context) {
        // These statics outlive a destroyed activity, so each build resets them to the values
        // EASSync sets on start, and the build behaves like a fresh launch.
        EASSync.flgMenuShown = false;
        EASSync.iMenuCounter = 1;
        PolicyHandler.policyUpdateRequired = false;
        return Robolectric.buildActivity(MenuGrid.class, new Intent(context, MenuGrid.class)).setup();
    }

    @Test
    public void expiredTrialShowsBuyOrQuitAndBuyLeavesItUnpaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String email = "lic" + System.nanoTime() + "@example.test";
        Account a = new Account();
        a.setServerName("127.0.0.1:8080");
        a.setUsername(email);
        a.setEmail(email);
        a.setDomain("");
        a.setPassword("secret1");
        // The account is stored directly with server type 12.1 and account type 13, without going
        // through validation.
        a.setServerType("12.1");
        a.setAccountType((short) 13);
        // HashUtil.key is set to this account's address before anything is registered or saved for
        // it.
        HashUtil.key = email;
        SyncManager.getInstance().addAccount(context, email);
        PolicyHandler.saveAccount(a, context);

        // first start: the program's own check starts the trial
        ActivityController<MenuGrid> first = openMenu(context);
        PurchaseDatabase purchases = new PurchaseDatabase(context);
        // Waits up to 30 seconds for the trial record; exactly one row must exist afterwards.
        for (int i = 0; i < 300 && purchases.countRows("DB_PURCHASE") <= 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(1, purchases.countRows("DB_PURCHASE"));
        // The first menu is torn down before the date changes, so the next start reads the
        // backdated value: 15 × 86,400,000 ms is 1,296,000,000 ms before now.
        first.pause().stop().destroy();
        // 15 days pass: the stored start date lies back that far
        purchases.updateRecord("DB_PURCHASE", new String[] { "S_DATE" },
                new String[] { String.valueOf(System.currentTimeMillis() - 15L * 86400000L) });
        purchases.close();

        String title = context.getString(R.string.unlicensed_dialog_title);
        MenuGrid grid = openMenu(context).get();
        // The expired trial must lock the menu with Buy on the positive button and Quit on the
        // negative one.
        AlertDialog locked = awaitDialog(title);
        assertEquals(context.getString(R.string.buylic_button), locked.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(context.getString(R.string.quit_button), locked.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Buy goes to the billing service, which does not complete the purchase
        assertNotNull(grid.billingService);
        // Buy needs the billing service the menu created; ten rounds of 100 ms give it about a
        // second to respond.
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertFalse(paid(context));
        // flgWaiting is false again, so nothing is left waiting on the purchase.
        assertFalse(EASSync.flgWaiting);

        // still locked on the next start; Quit closes the app
        grid = openMenu(context).get();
        AlertDialog again = awaitDialog(title);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Quit finishes the menu, and the purchase flag is still unset.
        assertTrue(grid.isFinishing());
        assertFalse(paid(context));
    }

    /** The licence requests the local stand-in (nginx) has refused so far, from its access log (written just after it answers). */
    private static long refused(String check, long before) throws Exception {
        // The log directory comes from EAS_DATA, or /tmp/eas-server when that variable is unset.
        String data = System.getenv("EAS_DATA") != null ? System.getenv("EAS_DATA") : "/tmp/eas-server";
        long count;
        int tries = 0;
        do {
            // The first read is immediate and later ones wait 100 ms each, for at most 50 reads,
            // about 5 seconds.
            Thread.sleep(tries++ == 0 ? 0 : 100);
            try (Stream<String> lines = Files.lines(Paths.get(data, "log", "nginx-access.log"))) {
                // Counts lines for this check's /WIRELESS/ path answered with 403; the quote
                // before 403 ties the match to the status field that follows the quoted request.
                count = lines.filter(l -> l.contains("/WIRELESS/" + check) && l.contains("\" 403 ")).count();
            }
        } while (count <= before && tries < 50);
        return count;
    }

    @Test
    public void licenceServerRefusesTheEmailAndDeviceChecks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The licence host must be the local server, or the requests below would not show up in
        // its log.
        assertEquals("127.0.0.1:8080", EasConnection.licenceHost);
        // Baseline of refused e-mail checks already logged, so exactly one more is expected from
        // this screen.
        long emailChecks = refused("GmailLicenseCheck", -1);
        LicenseValidate screen = Robolectric.buildActivity(LicenseValidate.class).setup().get();
        ((EditText) screen.findViewById(R.id.emailfield)).setText("user1@example.test");
        screen.findViewById(R.id.licenseCheck).performClick();
        // The screen must answer the refusal with a Warning dialog before the log is read again.
        awaitDialog("Warning");
        assertFalse(paid(context));
        assertEquals("the e-mail check did not reach the refusing stand-in", emailChecks + 1, refused("GmailLicenseCheck", emailChecks));

        // the device check the trial screens send goes to the same refusing server
        long deviceChecks = refused("AndroidRemosyncLicenseCheck", -1);
        // SyncRunner is given the application context through getInstance before the static device
        // request is built.
        SyncRunner.getInstance(context);
        try {
            // Building the device request sends the device check; a refusal must surface as
            // SyncException, and a normal return fails the test.
            SyncRunner.buildDeviceRequest((short) -1);
            fail("the device licence check was accepted");
        } catch (SyncException refused) {
            assertFalse(paid(context));
        }
        assertEquals("the device check did not reach the refusing stand-in", deviceChecks + 1,
                refused("AndroidRemosyncLicenseCheck", deviceChecks));
    }
}
