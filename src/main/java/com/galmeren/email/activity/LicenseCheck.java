package com.galmeren.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;

import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

/**
 * The trial check that the mail screens EmailFolders and ComposeEmail run, for the IMAP/POP screens:
 * billing is set up and asked for the owned products; with none and no recorded purchase, the days
 * since the first start are counted in DB_PURCHASE, and from day 13 on the Buy/Quit dialog that
 * can't be cancelled is shown: Buy closes it and starts the purchase, Quit closes the screen.
 */
final class LicenseCheck implements Runnable, com.a.a.a.a.n, com.a.a.a.a.o, com.a.a.a.a.m,
        DialogInterface.OnClickListener, DialogInterface.OnKeyListener {
    private static final String[] PRODUCTS = {"inappv3_2013", "eas_subv3_a_2013", "eas_subv3_m_2013",
            "lic_2012", "myeas_a_2012", "myeas_m_2012"};

    final Activity screen;
    com.a.a.a.a.d billingHelper;

    private LicenseCheck(Activity screen) {
        this.screen = screen;
    }

    /**
     * Starts the check unless EASSync.flgMenuShown is set: any of the program's licence dialogs sets it
     * when shown, and EASSync clears it.
     */
    static void start(Activity screen) {
        if (!EASSync.flgMenuShown) {
            EASSync.flgBusy = false;
            EASSync.flgWaiting = false;
            new Thread(new LicenseCheck(screen)).start();
        }
    }

    @Override
    public void run() {
        try {
            billingHelper = new com.a.a.a.a.d(screen.getApplicationContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
            billingHelper.a((com.a.a.a.a.n) this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The set-up or a purchase has finished: once it succeeded, the owned products are asked for. */
    @Override
    public void a(com.a.a.a.a.p result) {
        if (result.a()) {
            billingHelper.a((com.a.a.a.a.o) this);
        }
    }

    @Override
    public void a(com.a.a.a.a.p result, com.a.a.a.a.q inventory) {
        if (result.b()) {
            return;
        }
        for (String product : PRODUCTS) {
            if (inventory.a(product) != null) {
                EASSync.flgWaiting = true;
            }
        }
        boolean expired = trialDays() >= 13;
        EASSync.flgDone = true;
        if (screen.getSharedPreferences("LICENSE_STATUS", 0).getBoolean("PURCHASE_STATUS", false)) {
            EASSync.flgWaiting = true;
        }
        if (!EASSync.flgWaiting && expired && !EASSync.flgMenuShown && !screen.isFinishing()) {
            EASSync.flgMenuShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(screen)
                    .setTitle(R.string.unlicensed_dialog_title)
                    .setPositiveButton(R.string.buylic_button, this)
                    .setNegativeButton(R.string.quit_button, this)
                    .setCancelable(false)
                    .setOnKeyListener(this);
            if (ScheduleManager.licensingEnabled) {
                builder.setSingleChoiceItems(R.array.licensing_values, 0, null);
            } else {
                builder.setMessage(R.string.unlicensed_dialog_billingbody);
            }
            builder.show();
        }
    }

    /**
     * Whole days since the first start. The first check stores the start; the stored day count is
     * updated when it changes or the trial is over.
     */
    private int trialDays() {
        PurchaseDatabase purchaseDb = new PurchaseDatabase(screen.getApplicationContext());
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            if (purchaseDb.countRows("DB_PURCHASE") <= 0) {
                purchaseDb.createTable("DB_PURCHASE");
                purchaseDb.open();
                purchaseDb.insertValues("DB_PURCHASE", new String[] {"S_DATE", "NOOFDAYS"},
                        new String[] {String.valueOf(now), "0"});
                return 0;
            }
            long startDate = 0L;
            int storedDays = 0;
            Cursor c = purchaseDb.query("DB_PURCHASE");
            if (c.moveToFirst()) {
                startDate = Long.parseLong(c.getString(c.getColumnIndex("S_DATE")));
                storedDays = Integer.parseInt(c.getString(c.getColumnIndex("NOOFDAYS")));
            }
            c.close();
            int days = (int) ((now - startDate) / 86400000L);
            if (days >= 13 || days != storedDays) {
                purchaseDb.updateValues("DB_PURCHASE", new String[] {"NOOFDAYS"}, new String[] {"" + days});
            }
            return days;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            purchaseDb.close();
        }
    }

    /** Buy buys the chosen product (a one-time licence without a list); Quit closes the screen. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            ScheduleManager.monthSet = false;
            EASSync.iMenuCounter = 1;
            screen.finish();
            return;
        }
        int row = ScheduleManager.licensingEnabled ? ((AlertDialog) dialog).getListView().getCheckedItemPosition() : 2;
        try {
            if (row == 0 || row == 1) {
                billingHelper.b(screen, row == 0 ? "eas_subv3_m_2013" : "eas_subv3_a_2013", this, "");
            } else {
                billingHelper.a(screen, "inappv3_2013", this, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Keys, back included, can't close the dialog. */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }
}
