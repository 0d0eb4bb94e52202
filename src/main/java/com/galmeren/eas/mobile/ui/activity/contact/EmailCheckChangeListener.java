/*
 * Check-change listener that keeps a group of check boxes consistent and enables two buttons only
 * when no box in a second group is checked. Boxes are found by view id, from 10000 up for the
 * toggled group and from 20000 up for the checked group.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

final class EmailCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final DisplayContact contact;
    final int boxCount;
    final Button firstButton;
    final Button secondButton;
    
    EmailCheckChangeListener(final DisplayContact displaycontact, final int i, final Button button, final Button button1)
    {
        super();
        this.contact = displaycontact;
        this.boxCount = i;
        this.firstButton = button;
        this.secondButton = button1;
    }
    
    public final void onCheckedChanged(final CompoundButton compoundbutton, final boolean flag)
    {
        // toggleBoxes runs first with base id 10000; setChecked then puts the clicked box back
        // into the state the user chose.
        this.contact.toggleBoxes(10000, this.boxCount);
        compoundbutton.setChecked(flag);
        // Example: with three emails and box 20001 checked, flag1 becomes false, so both buttons
        // are disabled while hasEmails is true.
        boolean flag1 = true;
        for (int i = 0; i < this.contact.emails.length; i++)
            if (((CheckBox)this.contact.findViewById(20000 + i)).isChecked())
                flag1 = false;

        if (this.contact.hasEmails)
        {
            this.firstButton.setEnabled(flag1);
            this.secondButton.setEnabled(flag1);
        }
    }
}
