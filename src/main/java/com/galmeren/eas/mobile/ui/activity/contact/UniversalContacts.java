/*
 * Shows one merged contact list built from the contact tables of every account in the accounts
 * list, and lets the user view, edit, delete, call, text or search from it. loadContacts reads
 * each account's table and decrypts selected columns into ContactRecord objects. It fills the
 * static contacts array and the parallel row arrays, then queues messages on refreshHandler. Menu
 * and key handlers read selectedIndex and rowChecked, load the full record through loadContact and
 * open child screens with startActivityForResult, and onActivityResult rebuilds or restarts the
 * list when a child returns. storeContacts copies records into the platform Contacts provider
 * under a RemoSync group, and onPause and onResume use the PIN settings in the account table to
 * decide whether PausePinEntry must run.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Contacts;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.ArrayList;
import java.util.Calendar;

public class UniversalContacts extends Activity
{
  /**
   * Only cleared in the shown code; while it or refreshPending is set when ViewContact returns
   * under requestCode2, onActivityResult reopens ContactList.
   */
  public static boolean duplicatesPending = false;

  /**
   * Forces loadContacts to reread every account table instead of reusing the static contacts
   * array; loadContacts clears it before reading, and onActivityResult sets it after an add
   * returns under requestCode6.
   */
  public static boolean refreshPending = false;

  /**
   * Short names, one per loaded contact, built from the first word of the first, middle and last
   * name. Rebuilt only on non-search loads; its size caps additions at 2000 and supplies the total
   * in an empty search title.
   */
  public static ArrayList displayNames = null;

  /**
   * Number of entries in contacts after the last loadContacts, or 0 when contacts is null; the
   * options and context menus add items only when it is non-zero.
   */
  public static int contactCount = 0;

  /**
   * Set to null in onCreate and again before a requestCode15 result restarts this screen.
   */
  public static com.galmeren.eas.contacts.ContactRecord[] cachedContacts = null;

  /**
   * Records from all account tables in account order, indexed the same way as the row arrays and
   * selectedIndex. It is static, so it outlives this instance, and onCreate resets it to null so a
   * new screen reloads.
   */
  public static com.galmeren.eas.contacts.ContactRecord[] contacts = null;

  /**
   * Cleared when a pending duplicate or refresh rebuilds the list after ViewContact returns.
   */
  public static boolean reloadPending = false;

  /**
   * When true at load time every entry of rowChecked is set; each menu action clears it again.
   */
  public static boolean menuHandled = false;

  /**
   * Query kept across restarts: a requestCode15 result passes it back in as QUERY, while onCreate
   * resets it to "".
   */
  public static String searchQuery = "";

  /**
   * Header text set by loadContacts just before it queues message 6, e.g. "Universal Contacts
   * (12)" after a full load of twelve contacts.
   */
  static String title = null;

  static String subtitle = null;

  private static Context staticContext = null;

  /**
   * Copy of isFinishing() taken in onPause, so onDestroy can tell a screen the user closed from
   * one torn down while still active.
   */
  private boolean finishing;

  ArrayAdapter adapter;

  /**
   * Replaced by a new instance on every loadContacts call; onCreateContextMenu reads its count
   * before building the menu.
   */
  UniversalContactsAdapter contactListAdapter = null;

  TextView labelView;

  /**
   * Account addresses from the last database load; loadContacts indexes it in step with its local
   * emails list when naming each table.
   */
  static ArrayList accountEmails;

  /**
   * Row the menus act on, taken from the list's selected item id on key events; the context menu
   * and the context item actions index contacts with it.
   */
  int selectedIndex = 0;

  /**
   * The request codes double as menu item ids: onCreateContextMenu adds items with codes 10, 11
   * and 2, and onActivityResult uses them as case labels, which Java accepts because each is a
   * final field with a constant initializer.
   */
  private final int requestCode1 = 1;

  private final int requestCode2 = 2;

  private final int requestCode3 = 3;

  private final int requestCode4 = 4;

  private final int requestCode5 = 5;

  private final int requestCode6 = 6;

  private final int requestCode7 = 7;

  private final int requestCode8 = 8;

  private final int requestCode9 = 9;

  private final int requestCode10 = 10;

  private final int requestCode11 = 11;

  private final int requestCode12 = 12;

  private final int requestCode13 = 13;

  private final int requestCode14 = 14;

  private final int requestCode15 = 15;

  private final int requestCode16 = 16;

  private final int requestCode17 = 17;

  boolean loaded = false;

  boolean stopped = false;

  /**
   * Filled in onCreate from the account row; its account type later picks the search class for the
   * GAL search item.
   */
  com.galmeren.eas.account.Account accountSettings = new com.galmeren.eas.account.Account();

  /**
   * Parallel row arrays of length contactCount, or of length 1 holding the no-contacts message
   * when nothing was loaded.
   */
  String[] rowTitles = null;

  String[] rowSubtitles = null;

  boolean[] rowChecked = null;

  /**
   * Set when loadContacts builds the single placeholder row instead of contact rows.
   */
  boolean emptyList = false;

  /**
   * Time in milliseconds when onPause last ran; onResume subtracts it from the current time to get
   * the idle time compared with the PIN timeout.
   */
  long pausedAt = 0;

  /**
   * Selects the first branch of the PIN check in onResume, the only one that honours
   * INACTIVE_TIME; onResume clears it after one use.
   */
  boolean pinCheckPending = false;

  /**
   * Phone label such as "Mobile 5551234" from formatPhoneLabel for the contact under the context
   * menu; the call and SMS actions use the text after its first space.
   */
  String selectedLabel = null;

  private com.galmeren.eas.sync2.SyncController account = null;

  private int counter = 0;

  /**
   * Application context set in onCreate, used for child intents and for opening the contact
   * databases.
   */
  Context appContext;

  Context context;

  ListView listView;

  Handler refreshHandler = new ContactMessageHandler(UniversalContacts.this);

  BroadcastReceiver screenReceiver = new ScreenReceiver(UniversalContacts.this);

  BroadcastReceiver wipeReceiver = new UniversalContactsFinishReceiver(UniversalContacts.this);

  PowerManager.WakeLock wakeLock;

  Handler progressHandler = new ProgressForwardHandler3(UniversalContacts.this);

  Handler uiHandler = new ContactLoadHandler2(UniversalContacts.this);

  /**
   * Returns the trimmed text of the named column, or "" when the cursor is null. A null column
   * value makes trim throw; that or any other exception from the lookup is caught and also yields
   * "", so callers never receive null.
   */
  private static final String readColumn(Cursor cursor, String colName)
  {
    String returnValue = "";
    try
    {
      if (cursor != null)
      {
        String label = cursor.getString(cursor.getColumnIndex(colName));
        returnValue = label.trim();
      }

      Log.d("UniversalContacts @@", " label " + returnValue);

    }
    catch (NullPointerException npe)
    {
      returnValue = "";
      npe.printStackTrace();
    }
    catch (Exception e1)
    {
      returnValue = "";
      e1.printStackTrace();
    }
    return returnValue;
  }

  /**
   * Picks the first non-blank number in the order mobile, work, home, other, fax and prefixes the
   * matching word, or returns "" when all five are blank. With an empty mobile slot and work slot
   * " 555 1234 " the result is "Work 555 1234". The logging loop reads slots 0 to 4, so getPhones
   * must return at least five entries.
   */
  private static String formatPhoneLabel(ContactRecord cr)
  {
    String returnValue = "";
    String[] aPhone = cr.getPhones();

    Log.d("", "aPhone: 5");
    for (int i = 0; i < 5; i++)
    {
      Log.d("", "NS: " + aPhone[i]);
    }

    // phone slots: 0 fax, 1 home, 2 mobile, 3 other, 4 work
    if (aPhone[2] != null && aPhone[2].trim().length() > 0)
    {
      returnValue = "Mobile " + aPhone[2].trim();
    }
    else if (aPhone[4] != null && aPhone[4].trim().length() > 0)
    {
      returnValue = "Work " + aPhone[4].trim().trim();
    }
    else if (aPhone[1] != null && aPhone[1].trim().length() > 0)
    {
      returnValue = "Home " + aPhone[1].trim();
    }
    else if (aPhone[3] != null && aPhone[3].trim().length() > 0)
    {
      returnValue = "Other " + aPhone[3].trim();
    }
    else if (aPhone[0] != null && aPhone[0].trim().length() > 0)
    {
      returnValue = "Fax " + aPhone[0].trim().trim();
    }

    return returnValue;
  }

  /**
   * Builds the row data for the list. On the first call, or after refreshPending is set, it
   * rereads every account table; otherwise it reuses the static contacts array, which is how a
   * search pass works. The adapter is replaced on every call, before any rows exist.
   */
  static void loadContacts(UniversalContacts activity, boolean isSearch)
  {
    activity.contactListAdapter = new UniversalContactsAdapter(activity, activity.appContext);
    if (contacts == null || refreshPending)
    {
      refreshPending = false;
      // Collects account addresses from the accounts list; a failing query is swallowed and keeps
      // the addresses gathered so far, and the database is closed either way.
      ArrayList emails = new ArrayList();
      RecordDatabase listDb = new RecordDatabase(activity.getApplicationContext());
      String[] columns = {"EMAIL", "ISDEFAULT"};
      try
      {
        Cursor c = listDb.query("DB_EAS_ACCOUNTSLIST", columns);
        if (c.moveToFirst())
        {
          do
          {
            // entries holding the 0x1F separator are skipped
            if (c.getString(c.getColumnIndex("EMAIL")).indexOf(31) < 0)
            {
              emails.add(c.getString(c.getColumnIndex("EMAIL")));
            }
          }
          while (c.moveToNext());
        }
        c.close();
      }
      catch (Exception e)
      {}
      finally
      {
        listDb.close();
      }
      accountEmails = emails;

      // Each account has its own table, named by the fixed prefix plus HashUtil.hashOf of its
      // address; loadContact builds the name the same way, so both must keep using the same hash.
      ArrayList loadedList = new ArrayList();
      ContactReferenceDatabase contactDb = new ContactReferenceDatabase(activity.appContext);
      Cursor cursor = null;
      try
      {
        // With no account addresses nothing is read and contacts keeps its earlier value, so a
        // first load then shows the empty row.
        if (emails.size() > 0)
        {
          for (int i = 0; i < emails.size(); i++)
          {
            cursor = contactDb.queryContacts("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf((String) accountEmails.get(i)));
            if (cursor.moveToFirst())
            {
              do
              {
                // Once EASSync.flgRestoring is set, the remaining rows are walked but not added, so a
                // cancelled load keeps only the records read so far.
                if (!EASSync.flgRestoring)
                {
                  ContactRecord record = new ContactRecord();
                  record.setId(readColumn(cursor, "_id"));
                  record.setServerId(readColumn(cursor, "SERVERID"));
                  record.setFirstName(readColumn(cursor, "FNAME"));
                  record.setMiddleName(readColumn(cursor, "MNAME"));
                  record.setLastName(readColumn(cursor, "LNAME"));
                  // Names are read without decrypt, while company and the phone columns pass
                  // through ScheduleManager.decrypt. Only the fields needed for the row title and
                  // subtitle are read here; loadContact reads the rest when a single contact is
                  // opened.
                  record.setCompany(ScheduleManager.decrypt(readColumn(cursor, "COMPANYNAME")));
                  record.setPhone(2, ScheduleManager.decrypt(readColumn(cursor, "HOME")));
                  record.setPhone(3, ScheduleManager.decrypt(readColumn(cursor, "MOBILE")));
                  record.setPhone(5, ScheduleManager.decrypt(readColumn(cursor, "WORK")));
                  record.setStatus(cursor.getInt(cursor.getColumnIndex("STATUS")));
                  record.setAccountEmail((String) emails.get(i));
                  new StringBuilder().append(record.getFirstName()).append(" ").append(record.getLastName())
                      .append("  aPhonenumber == ").append(primaryNumber(record));
                  loadedList.add(record);
                }
              }
              while (cursor.moveToNext());
            }
            cursor.close();
          }
          // The list is copied into a fresh array only after every table is read, so an exception
          // partway through leaves the previous contacts array in place.
          int size = loadedList.size();
          contacts = null;
          contacts = new ContactRecord[size];
          for (int i = 0; i < size; i++)
          {
            contacts[i] = (ContactRecord) loadedList.get(i);
            new StringBuilder().append(contacts[i].getFirstName()).append(" ").append(contacts[i].getLastName())
                .append("  aPhonenumber == ").append(primaryNumber(contacts[i])).append(contacts[i].getAccountEmail());
          }
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (cursor != null) cursor.close();
        contactDb.close();
      }
    }

    // A search pass keeps displayNames from the last full load, so its size still reflects all
    // contacts.
    if (!isSearch)
    {
      displayNames = new ArrayList();
    }
    // contactCount is assigned inside the test, so it always matches contacts and is 0 when
    // contacts is null.
    if ((contactCount = (contacts == null ? 0 : contacts.length)) == 0)
    {
      // An empty list still gets a single row carrying the no_contacts text, and emptyList marks
      // that row as not being a contact.
      activity.rowTitles = new String[1];
      activity.rowSubtitles = new String[1];
      activity.rowChecked = new boolean[1];
      activity.rowTitles[0] = "";
      activity.rowSubtitles[0] = activity.getString(R.string.no_contacts);
      activity.emptyList = true;
      if (!isSearch)
      {
        // Each branch sets the static title before queueing message 6 on refreshHandler.
        title = "Universal Contacts ( 0 )";
        activity.refreshHandler.sendEmptyMessage(6);
      }
      else
      {
        // Search titles show matches against the full list: no match after a full load of 40 names
        // gives "Universal Contacts ( 0/40 )".
        title = "Universal Contacts ( 0/" + displayNames.size() + " )";
        activity.refreshHandler.sendEmptyMessage(6);
      }
    }
    else
    {
      activity.rowTitles = new String[contactCount];
      activity.rowSubtitles = new String[contactCount];
      activity.rowChecked = new boolean[contactCount];
      if (!isSearch)
      {
        title = "Universal Contacts (" + contactCount + ")";
        activity.refreshHandler.sendEmptyMessage(6);
      }
      else
      {
        title = "Universal Contacts ( " + contactCount + " )";
        activity.refreshHandler.sendEmptyMessage(6);
      }
    }

    // For first name "Mary Ann", blank middle and last name "Smith", the row title is "Mary Ann
    // Smith", with two spaces from the empty middle part, and the short name added to displayNames
    // is "Mary  Smith", first words only. A contact whose name parts are all blank takes its
    // company as title.
    for (int i = 0; i < contactCount; i++)
    {
      String[] firstParts = contacts[i].getFirstName().trim().split(" ");
      String[] middleParts = contacts[i].getMiddleName().trim().split(" ");
      String[] lastParts = contacts[i].getLastName().trim().split(" ");
      String shortName = (firstParts[0] + " " + middleParts[0] + " " + lastParts[0]).trim();
      activity.rowTitles[i] = contacts[i].getFirstName().trim() + " " + contacts[i].getMiddleName().trim() + " "
          + contacts[i].getLastName().trim();
      if (activity.rowTitles[i].trim().length() == 0 && contacts[i].getCompany().length() > 0)
      {
        activity.rowTitles[i] = contacts[i].getCompany();
      }
      if (!isSearch)
      {
        displayNames.add(shortName);
      }
      // The subtitle is the number chosen by primaryNumber, "" when the contact has no mobile,
      // home or work number.
      activity.rowSubtitles[i] = primaryNumber(contacts[i]);
      if (menuHandled)
      {
        activity.rowChecked[i] = true;
      }
      else
      {
        activity.rowChecked[i] = false;
      }
    }

    // A search that matches exactly one contact skips the list: unless the app is paused, this
    // screen finishes and ViewContact opens with ID 0, the only row. All other cases queue message
    // 5; a single match while paused queues nothing.
    if (contactCount == 1 && isSearch)
    {
      if (!EASSync.flgOnPause)
      {
        activity.finishActivity(activity.requestCode9);
        activity.finish();
        try
        {
          activity.unregisterReceiver(activity.screenReceiver);
        }
        catch (Exception e)
        {}
        menuHandled = false;
        Intent i = new Intent(activity.appContext, ViewContact.class);
        Bundle b = new Bundle();
        b.putBoolean("SEARCH", false);
        b.putInt("ID", 0);
        i.putExtras(b);
        activity.startActivityForResult(i, activity.requestCode2);
      }
    }
    else
    {
      activity.refreshHandler.sendEmptyMessage(5);
    }
  }

  /**
   * Writes into the platform Contacts.People provider. With storeAll set it writes every row of
   * ContactLoader.contacts, otherwise only ContactList.selectedContact. The group is ensured first
   * because each person is added to it by name.
   */
  static void storeContacts(UniversalContacts activity, boolean storeAll)
  {
    ContentResolver resolver = activity.getContentResolver();
    ensureRemoSyncGroup(resolver);
    Uri peopleUri = Contacts.People.CONTENT_URI;
    new ContentValues();
    Uri.withAppendedPath(peopleUri, "phones");
    Uri.withAppendedPath(peopleUri, "contact_methods");
    if (storeAll)
    {
      // The loop count comes from rowChecked, so ContactLoader.contacts must hold at least that many
      // entries. Each stored contact sends progress message 31 and increments newContactCount. A
      // cancel stops the loop between contacts.
      int length = activity.rowChecked.length;
      ContactRecord[] records = com.galmeren.eas.contacts.ContactLoader.contacts;
      ScheduleManager.counter = length;
      com.galmeren.eas.contacts.ContactSync.newContactCount = 0;
      for (int i = 0; i < length && !EASSync.flgRestoring; i++)
      {
        if (storeAll || activity.rowChecked[i])
        {
          if (storeAll)
          {
            activity.progressHandler.sendEmptyMessage(31);
            com.galmeren.eas.contacts.ContactSync.newContactCount++;
          }
          insertNativeContact(resolver, records[i]);
        }
      }
    }
    else
    {
      if (!EASSync.flgRestoring)
      {
        // The single-contact path writes whatever ContactList.selectedContact holds, so it must
        // already be loaded, as the context and options menus do through loadContact.
        insertNativeContact(resolver, ContactList.selectedContact);
      }
    }
  }

  // Creates the RemoSync group in the native address book if it is missing
  private static void ensureRemoSyncGroup(ContentResolver resolver)
  {
    String[] projection = {"_id", "name", "system_id"};
    // Looks the group up by name; when none exists it inserts one and queries again, so the group
    // exists once this returns and insertNativeContact can add people to it by name.
    Cursor cursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
    if (cursor.getCount() == 0)
    {
      ContentValues values = new ContentValues();
      values.put("name", "RemoSync");
      resolver.insert(Contacts.Groups.CONTENT_URI, values);
      values.clear();
      cursor.close();
      cursor = resolver.query(Contacts.Groups.CONTENT_URI, projection, "name='RemoSync'", null, "name");
      cursor.moveToFirst();
      cursor.getInt(0);
    }
    else
    {
      cursor.moveToFirst();
      cursor.getInt(0);
    }
    cursor.close();
  }

  // Writes one contact with its phones, e-mails and addresses into the native address book
  private static void insertNativeContact(ContentResolver resolver, ContactRecord record)
  {
    ContentValues values = new ContentValues();
    String[] phones = record.getPhones();
    String[] addresses = record.getAddresses();
    // Joins the non-blank name parts with single spaces: first "Ann", blank middle and last "Lee"
    // give "Ann Lee". A contact with no name parts is stored with an empty name.
    String name = "";
    if (record.getFirstName().trim().length() > 0)
    {
      name = record.getFirstName().trim();
    }
    if (record.getMiddleName().trim().length() > 0)
    {
      name = name + " " + record.getMiddleName().trim();
    }
    if (record.getLastName().trim().length() > 0)
    {
      name = name + " " + record.getLastName().trim();
    }
    values.put("name", name.trim());
    Uri personUri = resolver.insert(Contacts.People.CONTENT_URI, values);
    values.clear();
    Uri phonesUri = Uri.withAppendedPath(personUri, "phones");
    Uri methodsUri = Uri.withAppendedPath(personUri, "contact_methods");
    // The new person's numeric id is read back from the inserted row because addToGroup takes an
    // id rather than a Uri.
    Cursor cursor = resolver.query(personUri, null, null, null, null);
    cursor.moveToLast();
    int personId = cursor.getInt(cursor.getColumnIndex("_id"));
    cursor.close();
    Contacts.People.addToGroup(resolver, personId, "RemoSync");

    // native phone types: 1 home, 2 mobile, 3 work, 4 work fax, 7 other
    insertPhone(resolver, phonesUri, 2, phones[2]);
    // Each call pairs a phone slot with a native type: slot 2 goes in as mobile, 1 as home, 4 as
    // work, 0 as work fax and 3 as other; blank numbers are skipped inside insertPhone.
    insertPhone(resolver, phonesUri, 1, phones[1]);
    insertPhone(resolver, phonesUri, 3, phones[4]);
    insertPhone(resolver, phonesUri, 4, phones[0]);
    insertPhone(resolver, phonesUri, 7, phones[3]);

    // kind 1 is e-mail, kind 2 is postal address
    insertContactMethod(resolver, methodsUri, 1, 1, record.getEmail1());
    insertContactMethod(resolver, methodsUri, 1, 2, record.getEmail2());
    insertContactMethod(resolver, methodsUri, 1, 3, record.getEmail3());

    // Addresses come as three runs of five fields starting at 0, 5 and 10, stored as home, work
    // and other, so getAddresses must return at least fifteen entries.
    String homeAddress = joinAddressLines(addresses, 0);
    String workAddress = joinAddressLines(addresses, 5);
    String otherAddress = joinAddressLines(addresses, 10);
    insertContactMethod(resolver, methodsUri, 2, 1, homeAddress);
    insertContactMethod(resolver, methodsUri, 2, 2, workAddress);
    insertContactMethod(resolver, methodsUri, 2, 3, otherAddress);
  }

  /**
   * Inserts one phone row of the given type when the number has non-blank text, storing it
   * trimmed; number must not be null because it is trimmed before any check.
   */
  private static void insertPhone(ContentResolver resolver, Uri phonesUri, int type, String number)
  {
    if (number.trim().length() > 0)
    {
      ContentValues values = new ContentValues();
      values.put("type", Integer.valueOf(type));
      values.put("number", number.trim());
      resolver.insert(phonesUri, values);
    }
  }

  /**
   * Inserts one e-mail or postal row when data has non-blank text. The check trims but the stored
   * data is not trimmed, so joined addresses keep their trailing line break; data must not be
   * null.
   */
  private static void insertContactMethod(ContentResolver resolver, Uri methodsUri, int kind, int type, String data)
  {
    if (data.trim().length() > 0)
    {
      ContentValues values = new ContentValues();
      values.put("kind", Integer.valueOf(kind));
      values.put("data", data);
      values.put("type", Integer.valueOf(type));
      resolver.insert(methodsUri, values);
    }
  }

  // Joins the five address fields starting at the given index, one per line
  private static String joinAddressLines(String[] addresses, int start)
  {
    // Each non-blank field is appended untrimmed with a line break, so ["1 Main St", "",
    // "Springfield", "", ""] gives "1 Main St\nSpringfield\n", and five blank fields give "",
    // which insertContactMethod then skips.
    String result = "";
    for (int i = start; i < start + 5; i++)
    {
      if (addresses[i].trim().length() > 0)
      {
        result = result + addresses[i] + "\n";
      }
    }
    return result;
  }

  /**
   * Reads one full record by row id from the given account's table, decrypting every detail
   * column. initCipher runs before any decrypt and clearCipher runs in finally, so the cipher is
   * cleared even when reading fails. Returns null when the row is missing or reading fails before
   * the record is created; a failure after that returns the fields set so far.
   */
  public final ContactRecord loadContact(int recId, String email)
  {
    ContactRecord contact = null;
    ContactReferenceDatabase cdb = new ContactReferenceDatabase(appContext);
    Cursor c = null;

    try
    {
      ScheduleManager.initCipher();
      String tableName = "DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(email);
      c = cdb.queryById(tableName, recId);
      if (c.getCount() == 0)
        contact = null;
      else
      {
        if (c.moveToFirst())
        {
          contact = new ContactRecord();
          contact.setId(readColumn(c, "_id"));
          contact.setServerId(readColumn(c, "SERVERID"));
          contact.setFirstName(readColumn(c, "FNAME"));
          contact.setMiddleName(readColumn(c, "MNAME"));
          contact.setLastName(readColumn(c, "LNAME"));
          contact.setJobTitle(ScheduleManager.decrypt(readColumn(c, "JOBTITLE")));
          contact.setOfficeLocation(ScheduleManager.decrypt(readColumn(c, "OFFICELOCATION")));
          contact.setCompany(ScheduleManager.decrypt(readColumn(c, "COMPANYNAME")));
          contact.setPhone(1, ScheduleManager.decrypt(readColumn(c, "FAX")));
          contact.setPhone(2, ScheduleManager.decrypt(readColumn(c, "HOME")));
          contact.setPhone(3, ScheduleManager.decrypt(readColumn(c, "MOBILE")));
          contact.setPhone(4, ScheduleManager.decrypt(readColumn(c, "OTHER")));
          contact.setPhone(5, ScheduleManager.decrypt(readColumn(c, "WORK")));
          contact.setEmail1(ScheduleManager.decrypt(readColumn(c, "EMAIL1")));
          contact.setEmail2(ScheduleManager.decrypt(readColumn(c, "EMAIL2")));
          contact.setEmail3(ScheduleManager.decrypt(readColumn(c, "EMAIL3")));
          contact.setImAddress(ScheduleManager.decrypt(readColumn(c, "IM_ADDRESS")));
          // WEBPAGE has its own catch, so a failure there leaves the web page unset but still
          // reads the addresses, notes and status.
          try
          {
            contact.setWebPage(ScheduleManager.decrypt(readColumn(c, "WEBPAGE")));
          }
          catch (Exception e)
          {
          }
          // Each address kind gets its five columns in the order street, city, state, country,
          // postal code.
          contact.setAddress(1, ScheduleManager.decrypt(readColumn(c, "HOMEADD_STREET")), ScheduleManager
              .decrypt(readColumn(c, "HOMEADD_CITY")), ScheduleManager.decrypt(readColumn(c, "HOMEADD_STATE")), ScheduleManager
              .decrypt(readColumn(c, "HOMEADD_COUNTRY")), ScheduleManager.decrypt(readColumn(c, "HOMEADD_POSTALCODE")));
          contact.setAddress(2, ScheduleManager.decrypt(readColumn(c, "WORKADD_STREET")), ScheduleManager
              .decrypt(readColumn(c, "WORKADD_CITY")), ScheduleManager.decrypt(readColumn(c, "WORKADD_STATE")), ScheduleManager
              .decrypt(readColumn(c, "WORKADD_COUNTRY")), ScheduleManager.decrypt(readColumn(c, "WORKADD_POSTALCODE")));
          contact.setAddress(3, ScheduleManager.decrypt(readColumn(c, "OTHERADD_STREET")), ScheduleManager
              .decrypt(readColumn(c, "OTHERADD_CITY")), ScheduleManager.decrypt(readColumn(c, "OTHERADD_STATE")), ScheduleManager
              .decrypt(readColumn(c, "OTHERADD_COUNTRY")), ScheduleManager.decrypt(readColumn(c, "OTHERADD_POSTALCODE")));
          contact.setNotes(ScheduleManager.decrypt(readColumn(c, "NOTES")));
          contact.setStatus(c.getInt(c.getColumnIndex("STATUS")));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      cdb.close();
      if (c != null) c.close();
      ScheduleManager.clearCipher();
    }
    return contact;
  }

  /**
   * forceSync runs ContactSyncThread, otherwise ContactReloadThread runs. Both show ProgressView
   * under requestCode9 and clear EASSync.flgRestoring before the thread starts, so a cancel left over
   * from an earlier run does not stop the new one.
   */
  final void startContactTask(boolean forceSync)
  {
    if (forceSync)
    {
      Intent progressIntent = new Intent(UniversalContacts.this, ProgressView.class);
      progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
      startActivityForResult(progressIntent, requestCode9);
      com.galmeren.eas.mobile.ui.activity.EASSync.flgRestoring = false;
      ContactSyncThread cst = new ContactSyncThread(UniversalContacts.this, forceSync);
      cst.start();
    }
    else
    {
      Intent progressIntent = new Intent(UniversalContacts.this, ProgressView.class);
      progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing) + getString(R.string.label_space_contact));
      startActivityForResult(progressIntent, requestCode9);
      com.galmeren.eas.mobile.ui.activity.EASSync.flgRestoring = false;
      ContactReloadThread crt = new ContactReloadThread(UniversalContacts.this, forceSync);
      crt.start();
    }
  }

  /**
   * A pending policy update closes the screen whichever child returned; otherwise the request code
   * decides whether the list is rebuilt. Every exception, including one from finish or a restart,
   * is swallowed by the outer catch.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    try
    {
      com.galmeren.eas.mobile.ui.activity.EASSync.flgOnPause = false;
      if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired)
      {
        try
        {
          // unregisterReceiver throws IllegalArgumentException for a receiver that is not
          // registered, so each call is wrapped and the failure ignored; this lets several paths
          // unregister without tracking whether it is still registered.
          unregisterReceiver(screenReceiver);
        }
        catch (Exception e)
        {}
        finish();
      }
      else
      {
        switch (requestCode)
        {
          case (requestCode2):
            menuHandled = false;
            // After ViewContact returns, the list is rebuilt only when duplicates or a refresh are
            // pending; otherwise this screen stays as it is.
            if (duplicatesPending || refreshPending)
            {
              reloadPending = false;
              duplicatesPending = false;
              try
              {
                unregisterReceiver(screenReceiver);
              }
              catch (Exception e)
              {}
              finish();
              Intent listIntent = new Intent(appContext, ContactList.class);
              Bundle listExtras = new Bundle();
              listExtras.putBoolean("SEARCH", false);
              listExtras.putString("QUERY", "");
              listIntent.putExtras(listExtras);
              startActivityForResult(listIntent, requestCode9);
            }
            break;
          // An edit always replaces this screen with a fresh ContactList.
          case (requestCode7):
            menuHandled = false;
            duplicatesPending = false;
            try
            {
              unregisterReceiver(screenReceiver);
            }
            catch (Exception e)
            {}
            finish();
            Intent listIntent = new Intent(appContext, ContactList.class);
            Bundle listExtras = new Bundle();
            listExtras.putBoolean("SEARCH", false);
            listExtras.putString("QUERY", "");
            listIntent.putExtras(listExtras);
            startActivityForResult(listIntent, requestCode9);
            break;
          // After an add, refreshPending is set so that the next loadContacts rereads the account
          // tables instead of reusing the cached array.
          case (requestCode6):
            menuHandled = false;
            duplicatesPending = false;
            refreshPending = true;
            try
            {
              unregisterReceiver(screenReceiver);
            }
            catch (Exception e)
            {}
            finish();
            Intent refreshIntent = new Intent(appContext, ContactList.class);
            Bundle refreshExtras = new Bundle();
            refreshExtras.putBoolean("SEARCH", false);
            refreshExtras.putString("QUERY", "");
            refreshIntent.putExtras(refreshExtras);
            startActivityForResult(refreshIntent, requestCode9);
            break;
          // Restarts this screen with the current searchQuery as QUERY, after dropping
          // cachedContacts.
          case (requestCode15):
            menuHandled = false;
            cachedContacts = null;
            try
            {
              unregisterReceiver(screenReceiver);
            }
            catch (Exception e)
            {}
            finish();
            Intent restartIntent = new Intent(appContext, UniversalContacts.class);
            Bundle restartExtras = new Bundle();
            restartExtras.putBoolean("SEARCH", false);
            restartExtras.putString("QUERY", searchQuery);
            restartIntent.putExtras(restartExtras);
            startActivityForResult(restartIntent, requestCode9);
            break;
          // 25 is the request code onResume uses when it starts PausePinEntry.
          case 25:
            if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired)
            {
              try
              {
                unregisterReceiver(screenReceiver);
              }
              catch (Exception e)
              {}
              finish();
            }
            break;
        }
      }
    }
    catch (Exception e)
    {}
  }

  /**
   * Item ids are the request code values used when the items were added; every choice clears
   * menuHandled and returns true so the event counts as handled.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    menuHandled = false;
    switch (item.getItemId())
    {
      case 2:
      {
        Intent i = new Intent(appContext, ViewContact.class);
        Bundle b = new Bundle();
        b.putBoolean("SEARCH", false);
        b.putBoolean("UNIVERSAL", true);
        // Unlike the options-menu view, this path also passes UNIVERSAL and the row's account
        // address.
        b.putInt("ID", selectedIndex);
        b.putString("EMAIL", contacts[selectedIndex].getAccountEmail());
        i.putExtras(b);
        startActivityForResult(i, requestCode2);
        break;
      }
      case 3:
      {
        Intent i = new Intent(getApplication(), AddEditContact.class);
        Bundle b = new Bundle();
        b.putBoolean("SEARCH", false);
        b.putInt("ID", selectedIndex);
        b.putString("EMAIL", contacts[selectedIndex].getAccountEmail());
        i.putExtras(b);
        startActivityForResult(i, requestCode7);
        break;
      }
      case 4:
        showDeleteConfirm(selectedIndex);
        break;
      case 10:
      {
        String label = this.selectedLabel;
        com.galmeren.eas.mobile.ui.activity.EASSync.flgOnPause = true;
        // Call takes the label text after its first space and keeps only digits, so "Mobile +1
        // (555) 123-4567" dials "15551234567".
        String number = label.substring(label.indexOf(" "), label.length());
        try
        {
          String digits = number.replaceAll("[^0-9]", "");
          startActivityForResult(new Intent("android.intent.action.CALL", Uri.parse("tel:" + digits.trim())), requestCode1);
        }
        catch (Exception e)
        {}
        break;
      }
      case 11:
      {
        // SMS also keeps the text after the first space, trimmed, and writes that back into
        // selectedLabel.
        this.selectedLabel = this.selectedLabel.substring(this.selectedLabel.indexOf(" "), this.selectedLabel.length());
        Intent i = new Intent(appContext, SendSMS.class);
        Bundle b = new Bundle();
        b.putString("PHONE", this.selectedLabel.trim());
        i.putExtras(b);
        startActivityForResult(i, requestCode12);
        break;
      }
      case 13:
        // The duplicate prompt needs a chosen row, and -1 means none.
        if (selectedIndex == -1)
        {
          new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else
        {
          new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.duplicate_contacts)
              .setPositiveButton("Yes", new ReloadClickListener(this))
              .setNegativeButton("No", new IgnoreClickListener(this)).create().show();
        }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Resets the shared contact arrays so this instance loads afresh, reads the account row for the
   * current key into accountSettings, then shows ProgressView with its button disabled and starts
   * UniversalContactsLoadThread.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    com.galmeren.eas.mobile.ui.activity.EASSync.flgOnPause = false;
    cachedContacts = null;
    contacts = null;
    appContext = this.getApplication();
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.contact_list);
    labelView = (TextView) findViewById(R.id.lblContacts);
    AccountDatabase adb = new AccountDatabase(UniversalContacts.this);
    try
    {
      if (accountSettings == null) accountSettings = new com.galmeren.eas.account.Account();
      // The account table name ends in HashUtil.keyHash(), the same table onResume reads for the
      // PIN settings.
      Cursor c = adb.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
      c.moveToFirst();
      accountSettings.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
      accountSettings.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
      accountSettings.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
      accountSettings.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
      accountSettings.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
      accountSettings.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
      accountSettings.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
      accountSettings.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
      accountSettings.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
      accountSettings.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
      accountSettings.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
      try
      {
        // CONTACT_NATIVE is optional: getColumnIndexOrThrow throws IllegalArgumentException for a
        // missing column, which is caught so the remaining fields still load.
        accountSettings.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE")));
      }
      catch(IllegalArgumentException iae)
      {
      }
      accountSettings.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
      c.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      adb.close();
    }

    context = this;
    labelView = (TextView) findViewById(R.id.lblContacts);
    Intent progressIntent = new Intent(UniversalContacts.this, ProgressView.class);
    progressIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.status_loading_contacts));
    progressIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
    startActivityForResult(progressIntent, requestCode9);
    searchQuery = "";
    UniversalContactsLoadThread ucl = new UniversalContactsLoadThread(UniversalContacts.this);
    ucl.start();
  }

  /**
   * Builds a menu only when the adapter has rows and contacts were loaded. It loads the full
   * record for selectedIndex into ContactList.selectedContact, which must succeed because its name
   * is read at once, titles the menu with the joined name, offers Call and SMS only when the
   * contact has a phone label and always offers View.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    if (contactListAdapter.getCount() != 0)
    {
      menu.clear();
      if (contactCount != 0)
      {
        String contactName = "";
        int selectedItem = selectedIndex;
        new StringBuilder("........onCreateContextMenu.....mSelectedItemId....").append(selectedItem);
        ContactList.selectedContact = null;
        ContactList.selectedContact = loadContact(Integer.parseInt(contacts[selectedItem].getId()), contacts[selectedItem].getAccountEmail());

        if (ContactList.selectedContact.getFirstName().trim().length() > 0) contactName = ContactList.selectedContact.getFirstName().trim();
        if (ContactList.selectedContact.getMiddleName().trim().length() > 0) contactName += " " + ContactList.selectedContact.getMiddleName().trim();
        if (ContactList.selectedContact.getLastName().trim().length() > 0) contactName += " " + ContactList.selectedContact.getLastName().trim();
        contactName = contactName.trim();
        menu.setHeaderTitle(contactName);
        selectedLabel = formatPhoneLabel(ContactList.selectedContact);
        if (selectedLabel != null && selectedLabel.trim().length() > 0)
        {
          menu.add(0, requestCode10, 0, R.string.menu_call);
          menu.add(0, requestCode11, 0, R.string.menu_sms);
        }
        menu.add(0, requestCode2, 0, R.string.menu_view);
      }
    }
  }

  /**
   * Resets ScheduleManager.monthSet only when the screen was not finishing at its last pause, and
   * always sets SyncRunner.stopped. It also finishes any child started under code 33 and drops the
   * screen receiver.
   */
  @Override
  protected void onDestroy()
  {
    if (!finishing)
    {
      ScheduleManager.monthSet = false;
    }
    com.galmeren.eas.sync2.SyncRunner.stopped = true;
    super.onDestroy();
    finishActivity(33);
    try
    {
      unregisterReceiver(screenReceiver);
    }
    catch (Exception e)
    {}
  }

  /**
   * Every key first clears SyncRunner.stopped; Back sets it again, forgets the selected contact
   * and unregisters the screen receiver before the key goes on to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    com.galmeren.eas.sync2.SyncRunner.stopped = false;
    try
    {
      switch (keyCode)
      {
        case KeyEvent.KEYCODE_BACK:
          com.galmeren.eas.sync2.SyncRunner.stopped = true;
          ContactList.selectedContact = null;
          try
          {
            unregisterReceiver(screenReceiver);
          }
          catch (Exception e)
          {}
          break;
      }
      // Moving down records the list's selected item id as selectedIndex, but only once names are
      // loaded.
      if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
      {
        try
        {
          if (displayNames != null && displayNames.size() > 0)
          {
            ListView listContactOption = (ListView) findViewById(R.id.listcontacts);
            selectedIndex = (int) listContactOption.getSelectedItemId();
            listContactOption.requestFocus();
          }
        }
        catch (NullPointerException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * While names are loaded, every key release updates selectedIndex from the list. On Delete with
   * the list focused, the last checked row wins over the selection: with rowChecked {false, true,
   * false, true} row 3 is offered for deletion. That case then falls through to default, which
   * only breaks.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    int selectedItem = 0;
  
    if (displayNames != null && displayNames.size() > 0)
    {
      ListView listContactOption = (ListView) findViewById(R.id.listcontacts);
      selectedIndex = (int) listContactOption.getSelectedItemId();
      switch (keyCode)
      {
        case KeyEvent.KEYCODE_DEL:
          if (listContactOption.isFocused())
          {
            selectedItem = selectedIndex;
            for (int i = 0; i < rowChecked.length; i++)
            {
              if (rowChecked[i])
              {
                selectedItem = i;
              }
            }

            // This stays -1 only when no row is checked and the list reported -1 as its selection.
            if (selectedItem == -1)
            {
              (new AlertDialog.Builder(UniversalContacts.this)
                  .setTitle(R.string.contact_list)
                  .setMessage(R.string.select_item)

                  .setPositiveButton(android.R.string.ok, null).create()).show();
            }
            else
              showDeleteConfirm(selectedItem);
          }
        default:
          break;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Reads the selected row once, then acts on the item id; the view, edit, delete and duplicate
   * items need a row and show select_one_contact when the id is -1.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    ListView listContactOption = (ListView) findViewById(R.id.listcontacts);
    int selectedItem = (int) listContactOption.getSelectedItemId();
    switch (item.getItemId())
    {
      case 17:
        ContactList.resultPending = false;
        Intent restartIntent = new Intent(UniversalContacts.this, UniversalContacts.class);
        Bundle restartExtras = new Bundle();
        restartExtras.putBoolean("SEARCH", false);
        restartExtras.putString("QUERY", "");
        restartIntent.putExtras(restartExtras);
        startActivity(restartIntent);
        break;
      case 3:
        menuHandled = false;
        if (selectedItem == -1)
        {
          (new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create()).show();
        }
        else
        {

          Intent i = new Intent(UniversalContacts.this, AddEditContact.class);
          Bundle b = new Bundle();
          b.putBoolean("SEARCH", false);
          b.putInt("ID", selectedItem);
          i.putExtras(b);
          startActivityForResult(i, requestCode7);
        }
        break;

      case 1:
        menuHandled = false;
        int contactCount = 0;
        if (displayNames != null)
        {
          contactCount = displayNames.size();
        }
        // New contacts are refused once displayNames holds 2000 entries, so a list of 1999 still
        // allows one more.
        if (contactCount < 2000)
        {
          Intent i = new Intent(UniversalContacts.this, AddEditContact.class);
          Bundle b = new Bundle();
          b.putBoolean("SEARCH", false);
          b.putInt("ID", -1);
          i.putExtras(b);
          startActivityForResult(i, requestCode6);
        }
        else
        {
          (new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.addressbook_full)
              .setPositiveButton(android.R.string.ok, null).create()).show();
        }
        break;
      case 2:
        menuHandled = false;
        if (selectedItem == -1)
        {
          (new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create()).show();
        }
        else
        {
          Intent i = new Intent(appContext, ViewContact.class);
          Bundle b = new Bundle();
          b.putBoolean("SEARCH", false);
          b.putInt("ID", selectedItem);
          i.putExtras(b);
          startActivityForResult(i, requestCode2);
        }
        break;

      case 5:
        menuHandled = false;
        // When contacts are among the synced collections only newContactCount is reset here;
        // otherwise a dialog says the collection is not enabled.
        if (isCollectionEnabled())
        {
          com.galmeren.eas.contacts.ContactSync.newContactCount = 0;
        }
        else
        {
          (new AlertDialog.Builder(UniversalContacts.this)
              .setTitle(R.string.menu_refresh)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setMessage("Collection not enabled. Check the required collection from the 'What to Sync' option.")
              .setPositiveButton(android.R.string.ok, new CancelClickListener(this))).create().show();
        }
        break;
      case 4:
        menuHandled = false;
        if (selectedItem == -1)
        {
          (new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create()).show();
        }
        else
          showDeleteConfirm(selectedItem);
        break;
      case 13:
        menuHandled = false;
        if (selectedItem == -1)
        {
          new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.select_one_contact)
              .setPositiveButton(android.R.string.ok, null).create().show();
        }
        else
        {
          AlertDialog alertDialog = new AlertDialog.Builder(UniversalContacts.this)
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.contact_list)
              .setMessage(R.string.duplicate_contacts)
              .setPositiveButton("Yes", new ReloadClickListener(this))
              .setNegativeButton("No", new IgnoreClickListener(this)).create();
          alertDialog.show();
        }
        break;
      case 14:
        menuHandled = false;
        AlertDialog alertDialog = new AlertDialog.Builder(UniversalContacts.this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.contact_list)
            .setMessage(R.string.all_contacts)
            .setPositiveButton("Yes", new UniversalContactsDialogListener(this))
            .setNegativeButton("No", null).create();
        alertDialog.show();
        break;
      case 16:
        Intent searchIntent = new Intent(appContext, SearchGAL.class);
        // Account type 15 searches with class GAL and any other type with OWA; as the last case it
        // needs no break.
        if (this.accountSettings.getAccountType() == 15)
        {
          searchIntent.putExtra("CLASS", "GAL");
        }
        else
          searchIntent.putExtra("CLASS", "OWA");
        startActivityForResult(searchIntent, 0);
    }
    return true;
  }

  /**
   * Records whether the screen is finishing, sets flgOnPause for onResume and stores the pause
   * time in milliseconds.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    finishing = this.isFinishing();
    com.galmeren.eas.mobile.ui.activity.EASSync.flgOnPause = true;
    Calendar cal = Calendar.getInstance();
    cal.setTime(cal.getTime());
    pausedAt = cal.getTimeInMillis();
  }

  /**
   * Rebuilds the menu on each opening. With contacts loaded it loads the selected row into
   * ContactList.selectedContact and offers only View, so the list's selected item id must be a
   * valid index into contacts.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    menu.clear();

    if (contactCount != 0)
    {
      ListView listContactOption = (ListView) findViewById(R.id.listcontacts);
      int selectedItem = (int) listContactOption.getSelectedItemId();
      ContactList.selectedContact = this.loadContact(Integer.parseInt(contacts[selectedItem].getId()), contacts[selectedItem].getAccountEmail());
      menu.add(0, requestCode2, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Registers the remote wipe receiver, which onStop removes, and registers the screen receiver
   * for both screen on and screen off; unregistering first keeps it from being registered twice
   * when onResume runs again.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    try
    {
      unregisterReceiver(screenReceiver);
    }
    catch (Exception e)
    {}
    IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
    registerReceiver(screenReceiver, screenOnFilter);
    IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
    registerReceiver(screenReceiver, screenOffFilter);

    // This runs only while EASSync.flgOnPause is still set. onPause sets it and onActivityResult
    // clears it. Android delivers a result before onResume, so returning from a child started here
    // skips the PIN check.
    if (com.galmeren.eas.mobile.ui.activity.EASSync.flgOnPause)
    {
      com.galmeren.eas.mobile.ui.activity.EASSync.flgOnPause = false;
      AccountDatabase adb = new AccountDatabase(UniversalContacts.this);
      try
      {
        Cursor c = adb.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
        c.moveToFirst();
        String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
        int rpin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
        int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
        String strType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
        // The timeout is built in milliseconds: INACTIVE_TIME counts minutes for server type "2.5"
        // and seconds otherwise, and without it a REMEMBER_PIN of 1, 3 or 5 counts minutes.
        // REMEMBER_PIN 3 gives 180000 ms and INACTIVE_TIME 300 on another server type gives 300000
        // ms; any other case leaves it at 0.
        long duration = 0;
        if (inactiveTime > 0)
        {
          if ("2.5".equals(strType))
          {
            duration = inactiveTime * 60 * 1000;
          }
          else
          {
            duration = inactiveTime * 1000;
          }
        }
        else if (rpin == 1 || rpin == 3 || rpin == 5)
        {
          duration = rpin * 60 * 1000;
        }
        c.close();

        Calendar cal = Calendar.getInstance();
        long timeDiff = cal.getTimeInMillis() - pausedAt;
        // With pinCheckPending set, a PIN is asked once the idle time reaches the timeout, taken
        // from INACTIVE_TIME or, when that is -1, from REMEMBER_PIN 1, 3 or 5; the flag is used up
        // either way.
        if (pinCheckPending)
        {
          pinCheckPending = false;
          if ((inactiveTime > 0 && timeDiff >= duration) || (inactiveTime == -1 && (timeDiff >= duration && (rpin == 1 || rpin == 3 || rpin == 5))))
          {
            // Each path that asks for a PIN sets flgPinEntry, changes deviceWipe to 3 only while
            // it is still -1, sets passwordExpiration to 1 and starts PausePinEntry under code 25.
            com.galmeren.eas.mobile.ui.activity.EASSync.flgPinEntry = true;//Pin Needed to be Resumed.
            if (com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe == -1)
            {
              com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe = 3;
            }
            com.galmeren.eas.mobile.ui.activity.EASSync.passwordExpiration = 1;
            startActivityForResult(new Intent(UniversalContacts.this, PausePinEntry.class), 25);
          }
        }
        else if (rpin == 0)
        {
          // REMEMBER_PIN 0 asks for the PIN on every resume that reaches this check, however short
          // the pause.
          com.galmeren.eas.mobile.ui.activity.EASSync.flgPinEntry = true;//Pin Needed to be Resumed.
          if (com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe == -1)
          {
            com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe = 3;
          }
          com.galmeren.eas.mobile.ui.activity.EASSync.passwordExpiration = 1;
          startActivityForResult(new Intent(UniversalContacts.this, PausePinEntry.class), 25);
        }
        else if (rpin == 24)
        {
          // REMEMBER_PIN 24 compares LAST_LOGIN with today's day of the month as text, so a stored
          // "7" is accepted all day on the 7th and a PIN is asked on any other day.
          if (!lastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))
          {
            com.galmeren.eas.mobile.ui.activity.EASSync.flgPinEntry = true;
            if (com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe == -1)
            {
              com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe = 3;
            }
            com.galmeren.eas.mobile.ui.activity.EASSync.passwordExpiration = 1;
            startActivityForResult(new Intent(UniversalContacts.this, PausePinEntry.class), 25);
          }
        }
        else if ((timeDiff >= duration && (rpin == 1 || rpin == 3 || rpin == 5)))
        {
          // REMEMBER_PIN 1, 3 or 5 asks only once the idle time reaches that many minutes; any
          // other value asks for nothing.
          com.galmeren.eas.mobile.ui.activity.EASSync.flgPinEntry = true;//Pin Needed to be Resumed.
          if (com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe == -1)
          {
            com.galmeren.eas.mobile.ui.activity.EASSync.deviceWipe = 3;
          }
          com.galmeren.eas.mobile.ui.activity.EASSync.passwordExpiration = 1;
          startActivityForResult(new Intent(UniversalContacts.this, PausePinEntry.class), 25);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        adb.close();
      }
    }
  }

  /**
   * Removes the remote wipe receiver registered in onResume, ignoring the error when it is already
   * gone.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
  
    try
    {
      unregisterReceiver(wipeReceiver);
    }
    catch (Exception e)
    {}
  }

  /**
   * Shows the delete warning; only OK hands the row index to ContactDeleteClickListener, while
   * Cancel just closes the dialog.
   */
  private void showDeleteConfirm(int a_selectedItem)
  {
  
    new AlertDialog.Builder(UniversalContacts.this)

    .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.menu_delete)
        .setMessage(R.string.delete_warning)

        .setPositiveButton(android.R.string.ok, new ContactDeleteClickListener(this, a_selectedItem))
        .setNegativeButton(R.string.cancel_button, null)

        .create().show();
  }

  /**
   * Returns the first non-blank number in the order mobile, home, work, trimmed, or "" when all
   * three are blank; unlike formatPhoneLabel it prefers home over work and ignores the other and
   * fax slots.
   */
  static String primaryNumber(ContactRecord record)
  {
    String phoneNumber = "";
    String[] phones = record.getPhones();
    if (phones[2] != null && phones[2].trim().length() > 0)
    {
      phoneNumber = phones[2].trim();
    }
    else if (phones[1] != null && phones[1].trim().length() > 0)
    {
      phoneNumber = phones[1].trim();
    }
    else if (phones[4] != null && phones[4].trim().length() > 0)
    {
      phoneNumber = phones[4].trim().trim();
    }
    return phoneNumber;
  }

  /**
   * Reports whether the COLLECTION setting contains the text CONTACT anywhere, so "EMAIL,CONTACT"
   * gives true. A null value, a missing row or any read error gives false, and the finally block
   * closes the database even when a branch returns.
   */
  private boolean isCollectionEnabled()
  {
    boolean syncCollection = false;
    Cursor c = null;
    AccountDatabase adb = new AccountDatabase(getApplicationContext());
    try
    {
      c = adb.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
      c.moveToFirst();
      String collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
      c.close();

      if (collection == null)
      {
        return false;
      }
      else if (collection.indexOf("CONTACT") == -1)
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      adb.close();
    }
    return syncCollection;
  }
}
