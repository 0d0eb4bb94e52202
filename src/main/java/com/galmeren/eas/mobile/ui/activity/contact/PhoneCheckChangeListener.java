/*
 * Check-change listener that toggles boxes from id 20000 up and then sets two buttons from how
 * many boxes from id 10000 up are checked. It also clears the shared phoneNumbers string, so a
 * selection built earlier starts over.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

final class PhoneCheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final DisplayContact contact;
    final int boxCount;
    final int emailCount;
    final Button primaryButton;
    final Button secondaryButton;
    
    PhoneCheckChangeListener(final DisplayContact displaycontact, final int i, final int j, final Button button, final Button button1)
    {
        super();
        this.contact = displaycontact;
        this.boxCount = i;
        this.emailCount = j;
        this.primaryButton = button;
        this.secondaryButton = button1;
    }
    
    public final void onCheckedChanged(final CompoundButton compoundbutton, final boolean flag)
    {
        // Boxes are toggled first, then the clicked box is set back to the user's choice.
        this.contact.toggleBoxes(20000, this.boxCount);
        compoundbutton.setChecked(flag);
        DisplayContact.phoneNumbers = "";
        int i = 0;
        boolean flag1 = true;
        // Only the first emailCount boxes are scanned; i counts the checked ones, and flag1 stays
        // true only when none is checked.
        for (int j = 0; j < this.emailCount; j++)
            if (((CheckBox)this.contact.findViewById(10000 + j)).isChecked())
            {
                i++;
                flag1 = false;
            }

        // Example: two checked boxes give i = 2, so the primary button is disabled (when
        // hasPhones) and so is the secondary one; one box leaves the secondary one enabled.
        if (this.contact.hasPhones)
            this.primaryButton.setEnabled(flag1);
        if (i > 1)
            this.secondaryButton.setEnabled(false);
        else
            this.secondaryButton.setEnabled(true);
    }
}
