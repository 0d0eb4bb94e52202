/*
 * Joins the text of every checked address checkbox on a DisplayContact screen into one
 * comma-separated string and opens ComposeEmail with it, or shows an error when nothing is
 * checked.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.ComposeEmail;

final class ComposeEmailClickListener implements View.OnClickListener
{
	final DisplayContact owner;
	/**
	 * Number of address checkboxes to scan; ids 20000 through 20000 + count - 1 are looked up.
	 */
	final int count;

	ComposeEmailClickListener(DisplayContact owner, int count)
	{
		super();
		this.owner = owner;
		this.count = count;
	}

	@Override
	public final void onClick(View arg0)
	{
		String gal_adds = "";
		// address checkboxes use ids starting at 20000
		for (int i = 0; i < count; i++) {
			CheckBox selectBox = (CheckBox) owner.findViewById(i + 20000);
			if (selectBox.isChecked()) {
				// The separator goes only between entries, e.g. checked "a" and "b" give "a, b"
				// with no leading comma.
				if (gal_adds.length() != 0) {
					gal_adds = gal_adds + ", ";
				}
				gal_adds = gal_adds + selectBox.getText().toString().trim();
			}
		}
		if (gal_adds.trim().length() == 0) {
			owner.showError(R.string.select_one_email);
		} else {
			// Stores the GAL entry currently selected in GALContactList on the owner before the
			// compose screen opens.
			owner.galEntry = GALContactList.selectedEntry;
			Intent intent = new Intent(owner, ComposeEmail.class);
			Bundle bnd = new Bundle();
			// Compose type 3 and the joined addresses travel as extras, and the result returns
			// under request code 2.
			bnd.putInt("COMPOSE_TYPE", 3);
			bnd.putString("GAL_ADDRESS", gal_adds);
			intent.putExtras(bnd);
			owner.startActivityForResult(intent, 2);
		}
	}
}
