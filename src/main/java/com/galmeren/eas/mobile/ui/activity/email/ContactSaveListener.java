/*
 * Saves a name typed in a dialog, together with the email address given at construction, as a
 * contact. With isNew true, the name goes to the platform contacts provider as a person in the
 * ReadMail group with a home email method. Otherwise it becomes a ContactRecord in the app's
 * ContactReferenceDatabase under the current account. The ScheduleManager cipher set up first is
 * cleared in finally, and the database closed, on every path.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.widget.EditText;

import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

final class ContactSaveListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;
	final String address;
	final boolean isNew;

	ContactSaveListener(ReadMail aThis, boolean isNew, String address) {
		this.mail = aThis;
		this.isNew = isNew;
		this.address = address;
    }

	public final void onClick(DialogInterface dialog, int which) {
	    ContactReferenceDatabase contactDatabase = new ContactReferenceDatabase(
                mail.context);
	    try {
		    ScheduleManager.initCipher();
	        AlertDialog pwdDialog = (AlertDialog) dialog;
	        // The name comes from the view with id password_edit in the dialog's layout.
	        EditText name = (EditText) pwdDialog.findViewById(R.id.password_edit);
	        
	        String checkPwd = name.getText().toString();
	        // Blank or whitespace-only input stores nothing and only sends message 4 to the
	        // ReadMail handler.
	        if (checkPwd.trim().length() == 0) {
	            mail.messageHandler.sendEmptyMessage(4);
	        } else {
	            if (isNew) {
	            	ContentValues cv = new ContentValues();
	            	cv.put("name", checkPwd);
	            	Uri uriFolder = mail.getContentResolver().insert(
	                        Contacts.People.CONTENT_URI, cv);
	            	Cursor c = mail.getContentResolver().query(
	                        uriFolder, null, null, null, null);
	            	// The id of the row behind the inserted person's URI is taken as the
	            	// new person's id.
	            	c.moveToLast();
	            	String newPersonId = c
	                        .getString(c.getColumnIndex(Contacts.People._ID));
	            	c.close();
	            	// A non-numeric id throws here and lands in the catch, leaving the new person
	            	// without group or email.
	            	Contacts.People.addToGroup(mail.getContentResolver(), Integer
	                        .parseInt(newPersonId), mail.groupId);
	            	// The email method goes under the new person's own URI, with the
	            	// contact-methods directory appended; the reused values are cleared first to
	            	// drop the name key.
	            	Uri uriPerson = Uri.withAppendedPath(uriFolder,
	                        Contacts.People.ContactMethods.CONTENT_DIRECTORY);
	            	cv.clear();
	            	cv.put(Contacts.People.ContactMethods.KIND,
	                        Contacts.KIND_EMAIL);
	            	cv.put(Contacts.People.ContactMethods.DATA, address);
	            	cv
	                        .put(
	                                Contacts.People.ContactMethods.TYPE,
	                                Contacts.People.ContactMethods.TYPE_HOME);
	            	mail.getContentResolver().insert(
	                        uriPerson, cv);
	            } else {
	            	ContactLoader.contacts = null;
	                ContactRecord contactRecord = new ContactRecord();
	                contactRecord.setName(checkPwd);
	                contactRecord.setEmail(address);
	                contactRecord.setType(0);
	                contactDatabase.insert(contactRecord,
	                        mail.account.getAccountName());
	            }
	            // The alert appears only if nothing above threw; exceptions are just printed.
	            MailStore.showAlert(mail,
	                    mail.getString(R.string.menu_save_email_ids), mail.getString(R.string.email_add_added));
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	    	contactDatabase.close();
			ScheduleManager.clearCipher();
	    }
	}
}
