/*
 * Click handler tied to five radio buttons. If the first constructor button is checked, it
 * unchecks the remaining four, and it always requests touch focus for that first button.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class RadioGroupSecondListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        // Only the first button's state is tested; with it unchecked, the others are left alone.
        if (firstButton.isChecked()) {
            secondButton.setChecked(false);
            thirdButton.setChecked(false);
            fourthButton.setChecked(false);
            fifthButton.setChecked(false);
        }
        // Runs on every click, even when nothing was unchecked.
        firstButton.requestFocusFromTouch();
    }

    final EmailPreferences activity;
    final RadioButton firstButton;
    final RadioButton secondButton;
    final RadioButton thirdButton;
    final RadioButton fourthButton;
    final RadioButton fifthButton;

    RadioGroupSecondListener(EmailPreferences emailpreferences, RadioButton radiobutton, RadioButton radiobutton1, RadioButton radiobutton2, RadioButton radiobutton3, RadioButton radiobutton4) {
        this.activity = emailpreferences;
        this.firstButton = radiobutton;
        this.secondButton = radiobutton1;
        this.thirdButton = radiobutton2;
        this.fourthButton = radiobutton3;
        this.fifthButton = radiobutton4;
    }
}
