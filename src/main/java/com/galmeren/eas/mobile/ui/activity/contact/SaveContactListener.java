/*
 * Saves the add or edit contact form when its button is clicked. For an existing contact it first
 * appends an entry ending in \037 to contact.message for each field the user emptied. It then
 * copies every trimmed form field into contact.contact. Next it requires a name or company and
 * rejects any field with non-ASCII text, showing an alert and saving nothing if either check
 * fails. A contact that passes is inserted or updated in ContactReferenceDatabase under
 * HashUtil.key, the progress screen opens and ContactCloseThread starts. The cipher is set up
 * first and cleared last, and the database is closed on every path.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Keeps no state of its own between clicks: each click rereads the EditText views through the
 * activity and writes only into the activity's contact and message fields.
 */
final class SaveContactListener implements View.OnClickListener
{
  /**
   * The activity whose form is read. contact.contact is the model being edited, and
   * contact.message collects cleared-field entries across clicks.
   */
  final AddEditContact contact;

  SaveContactListener(AddEditContact contact) {
    this.contact = contact;
  }

  /**
   * Android calls this on the click. The database insert or update below therefore runs on that
   * thread, and only the work after the progress screen is handed to ContactCloseThread.
   */
  public final void onClick(View v)
  {
    // Opened before the try so that the finally block closes it on every path, including both
    // validation alerts that return without saving.
    ContactReferenceDatabase contactDb = new ContactReferenceDatabase(contact.context);
    try
    {
      // Prepared before any database read or write and cleared again at the very end of onClick.
      // Both insert and update below receive HashUtil.key.
      ScheduleManager.initCipher();
      // For an existing contact, record each field the user cleared so the server deletes it too
      if (contact.contact.getFileAs().trim().length() > 0) {
        // Assumes getPhones() has at least 5 entries and getAddresses() at least 15. A shorter
        // array throws, the catch below shows an alert, and nothing is saved. Because of trim, a
        // field left with only spaces counts as cleared. Example: a stored first name "Ann" and a
        // stored job title, both emptied in the form, append "B:FirstName/\037B:JobTitle/\037".
        String[] phones = contact.contact.getPhones();
        // Both arrays are read before any setter runs, so they still hold the stored contact
        // rather than the form.
        String[] addresses = contact.contact.getAddresses();
        // Each check appends one entry only when the stored value is non-blank and the form field
        // is blank. A field that was already blank, or still holds text, adds nothing. The entry
        // strings must match those in dropRestoredEntries character for character, because removal
        // there is a literal replace.
        if ((contact.contact.getFirstName().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtFName)).getText().toString().trim().length() == 0)) {
          contact.message += "B:FirstName/\037";
        }
        if ((contact.contact.getMiddleName().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtMName)).getText().toString().trim().length() == 0)) {
          contact.message += "B:MiddleName/\037";
        }
        if ((contact.contact.getLastName().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtLName)).getText().toString().trim().length() == 0)) {
          contact.message += "B:LastName/\037";
        }
        if ((contact.contact.getJobTitle().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtJob)).getText().toString().trim().length() == 0)) {
          contact.message += "B:JobTitle/\037";
        }
        if ((contact.contact.getOffice().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOffice)).getText().toString().trim().length() == 0)) {
          contact.message += "B:OfficeLocation/\037";
        }
        if ((contact.contact.getCompany().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtCompany)).getText().toString().trim().length() == 0)) {
          contact.message += "B:CompanyName/\037";
        }
        if ((contact.contact.getEmail1().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtEmail1)).getText().toString().trim().length() == 0)) {
          contact.message += "B:Email1Address/\037";
        }
        if ((contact.contact.getEmail2().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtEmail2)).getText().toString().trim().length() == 0)) {
          contact.message += "B:Email2Address/\037";
        }
        if ((contact.contact.getEmail3().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtEmail3)).getText().toString().trim().length() == 0)) {
          contact.message += "B:Email3Address/\037";
        }
        if ((contact.contact.getIm().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtIM)).getText().toString().trim().length() == 0)) {
          // Only the IM entry uses the A: prefix, and dropRestoredEntries lists it the same way.
          contact.message += "A:IMAddress/\037";
        }
        if ((contact.contact.getWebpage().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtweb)).getText().toString().trim().length() == 0)) {
          contact.message += "B:Webpage/\037";
        }
        // Phone slots are read by zero-based index here, while setPhone below takes 1 to 5. Slot 0
        // pairs with txtBFax and setPhone(1, …), and slot 4 pairs with txtBPhone and setPhone(5,
        // …).
        String[] phoneArray = phones;
        if ((phoneArray[0].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBFax)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessFaxNumber/\037";
        }
        if ((phoneArray[1].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtHPhone)).getText().toString().trim().length() == 0)) {
          contact.message += "B:HomeTelephoneNumber/\037";
        }
        if ((phoneArray[2].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtMPhone)).getText().toString().trim().length() == 0)) {
          contact.message += "B:MobileTelephoneNumber/\037";
        }
        if ((phoneArray[3].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOPhone)).getText().toString().trim().length() == 0)) {
          contact.message += "B:Business2TelephoneNumber/\037";
        }
        if ((phoneArray[4].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBPhone)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessTelephoneNumber/\037";
        }
        // Fifteen address slots in three groups of five: home, business and other. Each group runs
        // street, city, state, postal code, country, so slot 3 is the home postal code and slot 9
        // the business country.
        String[] addressArray = addresses;
        if ((addressArray[0].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtHStreet)).getText().toString().trim().length() == 0)) {
          contact.message += "B:HomeAddressStreet/\037";
        }
        if ((addressArray[1].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtHCity)).getText().toString().trim().length() == 0)) {
          contact.message += "B:HomeAddressCity/\037";
        }
        if ((addressArray[2].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtHState)).getText().toString().trim().length() == 0)) {
          contact.message += "B:HomeAddressState/\037";
        }
        if ((addressArray[3].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtHPostal_code)).getText().toString().trim().length() == 0)) {
          contact.message += "B:HomeAddressPostalCode/\037";
        }
        if ((addressArray[4].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtHCountry)).getText().toString().trim().length() == 0)) {
          contact.message += "B:HomeAddressCountry/\037";
        }
        if ((addressArray[5].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBStreet)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessAddressStreet/\037";
        }
        if ((addressArray[6].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBCity)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessAddressCity/\037";
        }
        if ((addressArray[7].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBState)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessAddressState/\037";
        }
        if ((addressArray[8].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBPostal_code)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessAddressPostalCode/\037";
        }
        if ((addressArray[9].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtBCountry)).getText().toString().trim().length() == 0)) {
          contact.message += "B:BusinessAddressCountry/\037";
        }
        if ((addressArray[10].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOStreet)).getText().toString().trim().length() == 0)) {
          contact.message += "B:OtherAddressStreet/\037";
        }
        if ((addressArray[11].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOCity)).getText().toString().trim().length() == 0)) {
          contact.message += "B:OtherAddressCity/\037";
        }
        if ((addressArray[12].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOState)).getText().toString().trim().length() == 0)) {
          contact.message += "B:OtherAddressState/\037";
        }
        if ((addressArray[13].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOPostal_code)).getText().toString().trim().length() == 0)) {
          contact.message += "B:OtherAddressPostalCode/\037";
        }
        if ((addressArray[14].trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtOCountry)).getText().toString().trim().length() == 0)) {
          contact.message += "B:OtherAddressCountry/\037";
        }
        // Notes are reported under the Body entry.
        if ((contact.contact.getNotes().trim().length() > 0) && (((EditText)contact.findViewById(R.id.txtNotes)).getText().toString().trim().length() == 0)) {
          contact.message += "B:Body/\037";
        }
        // Runs only on this existing-contact branch. It strips entries left from an earlier save
        // whose fields hold text again.
        if (contact.message != null) {
          dropRestoredEntries();
        }
      }
      // This must run after the cleared-field checks above, which compare the form against the
      // values still stored in the model. Once these setters run, those values are gone. If the
      // user saves again after an alert, nothing new is appended, and earlier entries stay in
      // message unless their field has been filled in again.
      contact.contact.setFirstName(((EditText)contact.findViewById(R.id.txtFName)).getText().toString().trim());
      // Every setter stores trimmed form text, so a field holding only spaces becomes an empty
      // string in the model.
      contact.contact.setMiddleName(((EditText)contact.findViewById(R.id.txtMName)).getText().toString().trim());
      contact.contact.setLastName(((EditText)contact.findViewById(R.id.txtLName)).getText().toString().trim());
      contact.contact.setJobTitle(((EditText)contact.findViewById(R.id.txtJob)).getText().toString().trim());
      contact.contact.setOffice(((EditText)contact.findViewById(R.id.txtOffice)).getText().toString().trim());
      contact.contact.setCompany(((EditText)contact.findViewById(R.id.txtCompany)).getText().toString().trim());
      // Phone index n here is the same phone as index n-1 of getPhones() above.
      contact.contact.setPhone(1, ((EditText)contact.findViewById(R.id.txtBFax)).getText().toString().trim());
      contact.contact.setPhone(2, ((EditText)contact.findViewById(R.id.txtHPhone)).getText().toString().trim());
      contact.contact.setPhone(3, ((EditText)contact.findViewById(R.id.txtMPhone)).getText().toString().trim());
      contact.contact.setPhone(4, ((EditText)contact.findViewById(R.id.txtOPhone)).getText().toString().trim());
      contact.contact.setPhone(5, ((EditText)contact.findViewById(R.id.txtBPhone)).getText().toString().trim());
      contact.contact.setEmail1(((EditText)contact.findViewById(R.id.txtEmail1)).getText().toString().trim());
      contact.contact.setEmail2(((EditText)contact.findViewById(R.id.txtEmail2)).getText().toString().trim());
      contact.contact.setEmail3(((EditText)contact.findViewById(R.id.txtEmail3)).getText().toString().trim());
      contact.contact.setIm(((EditText)contact.findViewById(R.id.txtIM)).getText().toString().trim());
      contact.contact.setWebpage(((EditText)contact.findViewById(R.id.txtweb)).getText().toString().trim());
      // setAddress takes street, city, state, country and then postal code, which swaps the last
      // two compared with the slot order of getAddresses(). Group 1 is home, 2 business and 3
      // other.
      contact.contact.setAddress(1, ((EditText)contact.findViewById(R.id.txtHStreet)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtHCity)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtHState)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtHCountry)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtHPostal_code)).getText().toString().trim());

      contact.contact.setAddress(2, ((EditText)contact.findViewById(R.id.txtBStreet)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtBCity)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtBState)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtBCountry)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtBPostal_code)).getText().toString().trim());

      contact.contact.setAddress(3, ((EditText)contact.findViewById(R.id.txtOStreet)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtOCity)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtOState)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtOCountry)).getText().toString().trim(), ((EditText)contact.findViewById(R.id.txtOPostal_code)).getText().toString().trim());

      contact.contact.setNotes(((EditText)contact.findViewById(R.id.txtNotes)).getText().toString().trim());

      contact.contact.setWebpage(((EditText)contact.findViewById(R.id.txtweb)).getText().toString().trim());

      // A save needs at least one of first, middle or last name, or company. If all four are blank
      // the alert is shown and nothing is written, but the model keeps the values just copied in.
      // Example: a form with only an email filled in stops here.
      if ((contact.contact.getFirstName().trim().length() == 0) && (contact.contact.getLastName().trim().length() == 0) && (contact.contact.getMiddleName().trim().length() == 0) && (contact.contact.getCompany().trim().length() == 0)) {
        new AlertDialog.Builder(contact).setIcon(17301543).setTitle(R.string.contact_list).setMessage(R.string.contact_name).setPositiveButton(17039370, null).create().show();
      }
      else
      {
        // True when ScheduleManager.containsNonAscii reports a hit for any checked field.
        boolean charsError;

        // Name, job, office and company come from the model, already trimmed, and every other
        // field is read again from the form. The chain short-circuits, so no field after the first
        // hit is checked.
        if ( ( ScheduleManager.containsNonAscii(contact.contact.getFirstName().trim())) ||
          ( ScheduleManager.containsNonAscii(contact.contact.getMiddleName().trim())) ||
          ( ScheduleManager.containsNonAscii(contact.contact.getLastName().trim())) ||
          ( ScheduleManager.containsNonAscii(contact.contact.getJobTitle().trim())) ||
          ( ScheduleManager.containsNonAscii(contact.contact.getOffice().trim())) ||
          ( ScheduleManager.containsNonAscii(contact.contact.getCompany().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBFax)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtHPhone)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtMPhone)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtOPhone)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBPhone)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtEmail1)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtEmail2)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtEmail3)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtIM)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtHStreet)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtHCity)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtHState)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtHPostal_code)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtHCountry)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBStreet)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBCity)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBState)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBPostal_code)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtBCountry)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtOStreet)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtOCity)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtOState)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtOPostal_code)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtOCountry)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtNotes)).getText().toString().trim())) ||
          ( ScheduleManager.containsNonAscii(((EditText)contact.findViewById(R.id.txtweb)).getText().toString().trim())))
        {
        	charsError = true;
        } else {
        	charsError = false;
        }
        // On a character error the alert uses search_alert and nothing is saved. The user can
        // correct the form and click again.
        if(charsError) {
          new AlertDialog.Builder(contact).setIcon(17301543).setTitle(R.string.contact_list).setMessage(R.string.search_alert).setPositiveButton(17039370, null).create().show();
        } else {
          // A new contact is inserted with state 0 and without a pending message, since
          // contact.message is attached only on the edit path.
          if (!contact.editing) {
            contact.contact.setState(0);
            contactDb.insert(contact.contact, HashUtil.key);
          }
          else {
            // An edited contact with a blank FileAs gets state 0, like a new one. With a FileAs it
            // gets state 1, the same condition under which the cleared-field entries were gathered
            // above.
            if (contact.contact.getFileAs().trim().length() == 0)
            {
              contact.contact.setState(0);
            }
            else {
              contact.contact.setState(1);
            }
            // Stored on the model so the cleared-field entries reach the database in the same
            // update as the new values.
            contact.contact.setPendingMessage(contact.message);
            contactDb.update(contact.contact, true, HashUtil.key);
          }

          // Started for result with request code 9, the same code the contact-list threads in this
          // package pass to finishActivity.
          Intent progressView = new Intent(contact, ProgressView.class);
          progressView.putExtra("PROGRESSBAR_LABEL", contact.getString(R.string.status_updating_contacts));
          contact.startActivityForResult(progressView, 9);

          // Starts only after the row is written and the progress screen is launched, and receives
          // this listener.
          new ContactCloseThread(this).start();
        }
      }
    } catch (Exception e) {
      // Any exception ends the save with a stack trace and an alert.
      e.printStackTrace();
      // String.valueOf(e) yields the exception's class name and message, so the alert shows both.
      // The form stays open, and the model may already hold the new form values.
      new AlertDialog.Builder(contact).setIcon(17301543).setTitle(R.string.contact_list).setMessage(String.valueOf(e)).setPositiveButton(17039370, null).create().show();
    } finally {
      // Runs on every path out of the try, including both validation alerts and any caught
      // exception.
      contactDb.close();
    }
    // Pairs with initCipher at the top and is reached after the database is closed, whether the
    // save succeeded, stopped at an alert or hit a caught exception.
    ScheduleManager.clearCipher();
  }

  // Removes cleared-field entries for fields that now hold a value again in the form.
  private void dropRestoredEntries() {
    // entries and ids are parallel 32-item arrays: entries[i] is the marker onClick appends for
    // the field with view id ids[i], in the same order as the checks there. A new field must be
    // added to both arrays at the same index.
    String[] entries = { "B:FirstName/\037", "B:MiddleName/\037", "B:LastName/\037", "B:JobTitle/\037", "B:OfficeLocation/\037", "B:CompanyName/\037",
      "B:Email1Address/\037", "B:Email2Address/\037", "B:Email3Address/\037", "A:IMAddress/\037", "B:Webpage/\037",
      "B:BusinessFaxNumber/\037", "B:HomeTelephoneNumber/\037", "B:MobileTelephoneNumber/\037", "B:Business2TelephoneNumber/\037", "B:BusinessTelephoneNumber/\037",
      "B:HomeAddressStreet/\037", "B:HomeAddressCity/\037", "B:HomeAddressState/\037", "B:HomeAddressPostalCode/\037", "B:HomeAddressCountry/\037",
      "B:BusinessAddressStreet/\037", "B:BusinessAddressCity/\037", "B:BusinessAddressState/\037", "B:BusinessAddressPostalCode/\037", "B:BusinessAddressCountry/\037",
      "B:OtherAddressStreet/\037", "B:OtherAddressCity/\037", "B:OtherAddressState/\037", "B:OtherAddressPostalCode/\037", "B:OtherAddressCountry/\037",
      "B:Body/\037" };
    int[] ids = { R.id.txtFName, R.id.txtMName, R.id.txtLName, R.id.txtJob, R.id.txtOffice, R.id.txtCompany,
      R.id.txtEmail1, R.id.txtEmail2, R.id.txtEmail3, R.id.txtIM, R.id.txtweb,
      R.id.txtBFax, R.id.txtHPhone, R.id.txtMPhone, R.id.txtOPhone, R.id.txtBPhone,
      R.id.txtHStreet, R.id.txtHCity, R.id.txtHState, R.id.txtHPostal_code, R.id.txtHCountry,
      R.id.txtBStreet, R.id.txtBCity, R.id.txtBState, R.id.txtBPostal_code, R.id.txtBCountry,
      R.id.txtOStreet, R.id.txtOCity, R.id.txtOState, R.id.txtOPostal_code, R.id.txtOCountry,
      R.id.txtNotes };
    // For each field that holds text, every occurrence of its entry is removed. Example:
    // "B:FirstName/\037B:JobTitle/\037" left from an earlier save, with only the first name filled
    // again, becomes "B:JobTitle/\037". Entries appended in the same click are never removed here,
    // because their fields are blank.
    for (int i = 0; i < entries.length; i++) {
      if (((EditText)contact.findViewById(ids[i])).getText().toString().trim().length() > 0) {
        contact.message = contact.message.replace(entries[i], "");
      }
    }
  }
}
