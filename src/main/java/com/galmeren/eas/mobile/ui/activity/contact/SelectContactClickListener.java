/*
 * Click handler that collects the phone entries checked on the DisplayContact screen and passes
 * each to addPhone. The boxes are read by id from 10000 up to 10000 + boxCount - 1.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.mobile.ui.activity.R;

final class SelectContactClickListener implements View.OnClickListener
{
    final DisplayContact contact;
    final int boxCount;
    
    SelectContactClickListener(final DisplayContact displaycontact, final int i)
    {
        super();
        this.contact = displaycontact;
        this.boxCount = i;
    }
    
    public final void onClick(final View arg0)
    {
        boolean isNumberFound = false;
        for (int counter = 0; counter < this.boxCount; counter++)
        {
            final CheckBox lPhone = (CheckBox)this.contact.findViewById(counter + 10000);
            // Text is trimmed, so a box holding only spaces counts as empty.
            final String phone = lPhone.getText().toString().trim();
            
            // A box is used only when checked and non-empty; an unchecked box with text is
            // skipped.
            if(lPhone.isChecked() && phone.length() > 0)
            {
                isNumberFound = true;
                this.contact.addPhone(phone);
            }
        }
        
        // With no usable box, or with boxCount 0, the user is asked to select a phone number.
        if(isNumberFound == false)
        {
            this.contact.showMessage(R.string.select_one_phonenumber);
        }
        
        
    }
}
