/*
 * Click handler that builds a comma-separated list of the checked phone numbers in the shared
 * DisplayContact.phoneNumbers field and opens SendSMS with it. If nothing usable is checked, a
 * message is shown instead.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.galmeren.eas.mobile.ui.activity.R;

final class SendSelectedNumbersListener implements View.OnClickListener
{
    final DisplayContact contact;
    final int boxCount;
    final Context context;
    
    SendSelectedNumbersListener(final DisplayContact displaycontact, final int i, final Context context)
    {
        super();
        this.contact = displaycontact;
        this.boxCount = i;
        this.context = context;
    }
    
    public final void onClick(final View arg0)
    {
        // The static field is reset first, so numbers from an earlier click are not carried over.
        DisplayContact.phoneNumbers = "";
        int i = 0;
        // phone check boxes have ids starting at 10000
        for (int counter = 0; counter < this.boxCount; counter++)
        {
            final CheckBox lPhone = (CheckBox)this.contact.findViewById(10000 + counter);
            String phone = lPhone.getText().toString().trim();
            
            if(lPhone.isChecked() && phone.length() > 0)
            {
                i += 1;
                // The text after the first colon is kept; with no colon, indexOf gives -1, so the
                // whole text is used. "Mobile: 555 1234" becomes " 555 1234" before cleanNumber.
                String displayphone = phone.substring(phone.indexOf(":") + 1, phone.length());
                phone = DisplayContact.cleanNumber(displayphone);
                // i counts the numbers added so far, so only the first one has no leading comma:
                // two numbers a and b give "a,b".
                if(i == 1)
                {
                    DisplayContact.phoneNumbers += phone;
                }
                else
                {
                    DisplayContact.phoneNumbers += ("," + phone);
                }
                
            }
        }
        
        // A list that is blank after trimming means nothing was selected.
        if(DisplayContact.phoneNumbers.trim().length() > 0)
        {
            final Intent sendSMSIntent = new Intent(this.context, SendSMS.class);
            final Bundle bundle = new Bundle();
            bundle.putString("PHONE", DisplayContact.phoneNumbers);
            sendSMSIntent.putExtras(bundle);
            // Request code 0 starts SendSMS, with the list in the PHONE extra.
            this.contact.startActivityForResult(sendSMSIntent, 0);
        }
        else
        {
            this.contact.showMessage(R.string.select_one_phonenumber);
        }
    }
}
