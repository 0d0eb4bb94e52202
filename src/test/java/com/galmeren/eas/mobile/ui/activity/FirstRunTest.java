/*
 * Walks a whole first-run setup under Robolectric, with native graphics on a 360x640 dp screen,
 * against a local EAS server. Robolectric records started activities without launching them, so
 * each screen is built from the intent the one before it started. Along the way it checks the
 * stored account list, the folders, the account row and the encrypted password. At the end it
 * hands each screen's result back along the chain to reach the menu. shoot writes a numbered PNG
 * and a text dump of every screen, and waitForStart polls the main looper for the next screen or
 * reports a dialog that came up instead.
 */
package com.galmeren.eas.mobile.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.account.AccountSaveSuccess;
import com.galmeren.eas.mobile.ui.activity.account.AccountSettings;
import com.galmeren.eas.mobile.ui.activity.account.PinPrompt;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.provider.StringCipher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The first run as a new user takes it, against the local server (server/eas-server): launcher,
 * licence, provider grid, account screen, validation (OPTIONS, Provision, FolderSync), PIN, success
 * screen, menu. Each screen reached is drawn to target/screens/NN-Screen.png with its visible text
 * in NN-Screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class FirstRunTest {
	/**
	 * Numbers the screenshots in the order taken; shoot increments it before use, so the first
	 * file is 01.
	 */
	static int shots = 0;

	@Test
	public void aNewUserSetsUpAnExchangeAccount() throws Exception {
		// The manifest's Application and launcher, as the phone starts them.
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates the Application named in the manifest, which must be Email.
		assertTrue(app instanceof Email);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(EASSync.class.getName(), launch.getComponent().getClassName());
		EASSync launcher = Robolectric.buildActivity(EASSync.class, launch).setup().get();
		// On a fresh install the launcher's first started screen must be ProviderList.
		Intent toProviders = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ProviderList.class.getName(), toProviders.getComponent().getClassName());

		ProviderList providers = Robolectric.buildActivity(ProviderList.class, toProviders).setup().get();
		// The licence dialog is up as soon as ProviderList has started, and its negative button is
		// the one labelled Accept.
		AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(licence.isShowing());
		shoot(providers, "Licence");
		assertEquals("Accept", licence.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(!licence.isShowing());
		shoot(providers, "ProviderList");
		GridView grid = (GridView) providers.findViewById(R.id.ListView01);
		// Inside the first grid cell, the child with id 0 is clicked to choose the first provider.
		grid.getChildAt(0).findViewById(0).performClick();
		Intent toSettings = shadowOf(providers).getNextStartedActivity();
		assertEquals(AccountSettings.class.getName(), toSettings.getComponent().getClassName());

		// The form targets the local server over plain HTTP, with the SSL box cleared and an empty
		// domain; server, SSL and password are read back from the account table below.
		AccountSettings settings = Robolectric.buildActivity(AccountSettings.class, toSettings).setup().get();
		((EditText) settings.findViewById(R.id.txtAccSetServer)).setText("127.0.0.1:8080");
		((CheckBox) settings.findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText("user1@example.test");
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText("secret1");
		((EditText) settings.findViewById(R.id.txtAccSetEmailAdd)).setText("user1@example.test");
		((EditText) settings.findViewById(R.id.txtAccSetDomain)).setText("");
		shoot(settings, "AccountSettings");
		settings.findViewById(R.id.btnAccSetOk).performClick();
		// OK starts ProgressView while validation runs; it is built here only so it can be drawn.
		shoot(Robolectric.buildActivity(ProgressView.class, shadowOf(settings).getNextStartedActivity()).setup().get(), "Validating");
		// Validation is allowed 60 seconds and counts as passed once the settings screen starts
		// PinPrompt.
		Intent toPin = waitForStart(settings, PinPrompt.class, 60);

		PinPrompt pin = Robolectric.buildActivity(PinPrompt.class, toPin).setup().get();
		shoot(pin, "PinPrompt");
		// When the PIN is asked, the account list must already hold the row, and the synced folder
		// list must include Sent.
		RecordDatabase accounts = new RecordDatabase(launcher);
		Cursor row = accounts.queryByColumnValue("DB_EAS_ACCOUNTSLIST", "EMAIL", "user1@example.test");
		assertTrue("the account is listed", row.moveToFirst());
		row.close();
		accounts.close();
		MailDatabase2 mail = new MailDatabase2(launcher);
		// The folder table name ends in HashUtil.hashOf of the e-mail address.
		Cursor folders = mail.query("DB_EAS_FOLDERS" + HashUtil.hashOf("user1@example.test"));
		StringBuilder names = new StringBuilder();
		while (folders.moveToNext()) {
			names.append(folders.getString(folders.getColumnIndexOrThrow("FOLDER_NAME"))).append(',');
		}
		folders.close();
		mail.close();
		assertTrue(names.toString(), names.toString().contains("Sent"));

		((EditText) pin.findViewById(R.id.editTxtPin)).setText("1234");
		((EditText) pin.findViewById(R.id.editCnfmTxtPin)).setText("1234");
		// A matching PIN and confirmation must lead to AccountSaveSuccess within 10 seconds.
		pin.findViewById(R.id.BtnPinDlg).performClick();
		Intent toSuccess = waitForStart(pin, AccountSaveSuccess.class, 10);
		AccountDatabase store = new AccountDatabase(launcher);
		Cursor account = store.queryTable("DB_EAS_ACCOUNT" + HashUtil.hashOf("user1@example.test"));
		assertTrue(account.moveToFirst());
		assertEquals("127.0.0.1:8080", account.getString(account.getColumnIndexOrThrow("SERVER_NAME")));
		assertEquals(0, account.getInt(account.getColumnIndexOrThrow("SSL")));
		assertEquals("1234", account.getString(account.getColumnIndexOrThrow("PIN")));
		// The PASSWORD column must decrypt, with the backup key, to the password that was typed.
		StringCipher cipher = new StringCipher();
		cipher.initBackupKey();
		assertEquals("the password is stored encrypted", "secret1", cipher.decrypt(account.getString(account.getColumnIndexOrThrow("PASSWORD"))));
		account.close();
		store.close();
		AccountSaveSuccess success = Robolectric.buildActivity(AccountSaveSuccess.class, toSuccess).setup().get();
		shoot(success, "AccountSaveSuccess");

		// Sync: the first sync runs (command 145); then each screen hands its result back to the
		// one that started it, down to the launcher, which opens the menu.
		success.findViewById(R.id.btnSuccessSyncNow).performClick();
		shoot(Robolectric.buildActivity(ProgressView.class, shadowOf(success).getNextStartedActivity()).setup().get(), "FirstSync");
		// Polls for up to three minutes, in 100 ms steps, until the success screen is finishing
		// after the first sync.
		for (long end = System.currentTimeMillis() + 180000; !success.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(100)) {
			ShadowLooper.idleMainLooper();
		}
		assertTrue("the first sync ended", success.isFinishing());
		Intent done = shadowOf(success).getResultIntent();
		// The result intent may be absent; when present, PROCESS_ERROR must be false, and
		// ERROR_MSG becomes the failure message if it is not.
		assertTrue(done == null ? "" : done.getStringExtra("ERROR_MSG"), done == null || !done.getBooleanExtra("PROCESS_ERROR", false));
		// The arrays line up so asked[i] is the intent screens[i + 1] used to start screens[i];
		// screens has one more entry, the launcher, which gets the last result.
		Activity[] screens = {success, pin, settings, providers, launcher};
		Intent[] asked = {toSuccess, toPin, toSettings, toProviders};
		for (int i = 0; i < asked.length; i++) {
			assertTrue(screens[i].getClass().getSimpleName() + " closed", screens[i].isFinishing());
			assertEquals(screens[i].getClass().getSimpleName(), Activity.RESULT_OK, shadowOf(screens[i]).getResultCode());
			// Each finished screen's RESULT_OK and result intent are delivered to the screen that
			// started it, as the system would, so the chain unwinds down to the launcher.
			shadowOf(screens[i + 1]).receiveResult(asked[i], Activity.RESULT_OK, shadowOf(screens[i]).getResultIntent());
		}
		// After receiving its result, the launcher must start MenuGrid within 10 seconds.
		Intent toMenu = waitForStart(launcher, MenuGrid.class, 10);
		MenuGrid menu = Robolectric.buildActivity(MenuGrid.class, toMenu).setup().get();
		shoot(menu, "MenuGrid");
		// The latest dialog over the menu is dismissed with its negative button before the menu is
		// drawn again.
		AlertDialog addToPhone = (AlertDialog) ShadowDialog.getLatestDialog();
		addToPhone.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shoot(menu, "Menu");
		// The visible text of the whole window must include the Corporate Directory entry.
		assertTrue(visibleText(menu.getWindow().getDecorView(), new StringBuilder()).toString().contains("Corporate Directory"));
	}

	/** Runs the main looper until the activity has started the given screen; returns its intent. */
	static Intent waitForStart(Activity from, Class<?> screen, int seconds) throws Exception {
		// The dialog present on entry is remembered, so a different dialog, such as an error, ends
		// the wait early.
		Dialog before = ShadowDialog.getLatestDialog();
		// Keeps looping until time runs out or a different dialog becomes the latest one, sleeping
		// 100 ms between rounds.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() == before; Thread.sleep(100)) {
			ShadowLooper.idleMainLooper();
			// Drains every started intent recorded so far; intents for other screens are dropped.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(screen.getName())) {
					return i;
				}
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// The failure names the screen and, if a dialog is showing, adds that dialog's visible
		// text.
		throw new AssertionError(screen.getSimpleName() + " not started" + (d != null && d.isShowing() ? ": " + visibleText(d.getWindow().getDecorView(), new StringBuilder()) : ""));
	}

	/** Draws the screen (and a dialog that is up over it) to target/screens/NN-name.png, its visible text to .txt. */
	static void shoot(Activity a, String name) throws Exception {
		// Pending main-looper work runs first, so the screen is drawn in its current state.
		ShadowLooper.idleMainLooper();
		View root = a.getWindow().getDecorView();
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is drawn on top.
		View top = d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
		// Skips state animations, so pressed or focused drawables are drawn in their final state.
		root.jumpDrawablesToCurrentState();
		// The bitmap takes the decor view's laid-out size; createBitmap throws on a zero size, so
		// the activity must already be laid out.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		root.draw(canvas);
		StringBuilder text = visibleText(root, new StringBuilder());
		if (top != null) {
			// A black wash at alpha 128 dims the screen, then the dialog is centred: a 1080 px
			// wide root and a 900 px wide dialog give a 90 px shift.
			canvas.drawARGB(128, 0, 0, 0);
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.jumpDrawablesToCurrentState();
			top.draw(canvas);
			visibleText(top, text.append("-- dialog --\n"));
		}
		// shots is incremented first, so the first pair is 01-name, and %02d keeps file names in
		// order up to 99.
		String base = String.format("target/screens/%02d-%s", ++shots, name);
		new File(base).getParentFile().mkdirs();
		try (FileOutputStream png = new FileOutputStream(base + ".png"); FileWriter txt = new FileWriter(base + ".txt")) {
			// The PNG must encode; PNG is lossless, so the quality value 100 has no effect.
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, png));
			txt.write(text.toString());
		}
	}

	/**
	 * Collects, depth first and in child order, one line per shown TextView, EditText and Button
	 * included. It uses the text after the transformation method (a password field gives its
	 * masked form), or the hint in brackets when the text is empty. A view with neither adds no
	 * text and no newline. The loop condition doubles as the ViewGroup check, so leaf views have
	 * no children to visit.
	 */
	static StringBuilder visibleText(View v, StringBuilder out) {
		if (v instanceof TextView && v.isShown()) {
			TextView t = (TextView) v;
			CharSequence s = t.getTransformationMethod() != null ? t.getTransformationMethod().getTransformation(t.getText(), t) : t.getText();
			out.append(s.length() > 0 ? s : t.getHint() != null ? "[" + t.getHint() + "]" : "").append(s.length() > 0 || t.getHint() != null ? "\n" : "");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			visibleText(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}
}
