/*
 * List adapter for the contact list screen that draws each entry as a ContactRowView. It reads
 * three arrays together: rowTitles for names and the count, rowSubtitles for phone text, and the
 * static UniversalContacts.contacts for each entry's account email. The last two must be at least
 * as long as rowTitles, and contacts must not be null while the list is shown.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class UniversalContactsAdapter extends BaseAdapter {

	final UniversalContacts contacts;

	public UniversalContactsAdapter(UniversalContacts contacts, Context c) {
		this.contacts = contacts;
		context = c;
	}

	@Override
	public final int getCount() {
		return contacts.rowTitles.length;
	}

	@Override
	public final Object getItem(int position) {
		// Reads from the contact array, in the same order as rowTitles.
		return UniversalContacts.contacts[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		ContactRowView contactRowView = null;
		if(view == null) {
			contactRowView = new ContactRowView(contacts, context,
					contacts.rowTitles[position],
					UniversalContacts.contacts[position].getAccountEmail(),
					contacts.rowSubtitles[position], position);
		} else {
			// A reused row keeps its old id, and only its name, colour and phone are replaced; if
			// that update throws, the error is printed and the row keeps its previous content.
			contactRowView = (ContactRowView) view;
			if(contactRowView == null) {
				contactRowView = new ContactRowView(contacts, context,
						contacts.rowTitles[position],
						UniversalContacts.contacts[position].getAccountEmail(),
						contacts.rowSubtitles[position], position);
			}

			try {
				StringBuilder stringbuilder = new StringBuilder(
						"contactFetchBean");
				stringbuilder.append(UniversalContacts.contacts);
				stringbuilder = new StringBuilder("aName[position] ");
				stringbuilder.append(contacts.rowTitles[position]);
				stringbuilder = new StringBuilder("aPhone[position] ");
				stringbuilder.append(contacts.rowSubtitles[position]);
				contactRowView.setNameWithStatus(contacts.rowTitles[position],
						UniversalContacts.contacts[position].getAccountEmail());
				contactRowView.setPhone(contacts.rowSubtitles[position]);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return contactRowView;
	}

	private Context context;

	private ArrayList items = new ArrayList();

}
