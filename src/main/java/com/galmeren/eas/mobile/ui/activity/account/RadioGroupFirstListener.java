/*
 * Click handler for five radio buttons kept exclusive by hand. When the first constructor button
 * is checked, the other four are unchecked, and then the first button gets touch focus.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class RadioGroupFirstListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        // If the first button is unchecked, the other four keep their state and only focus moves.
        if (firstButton.isChecked()) {
            secondButton.setChecked(false);
            thirdButton.setChecked(false);
            fourthButton.setChecked(false);
            fifthButton.setChecked(false);
        }
        // Focus goes to firstButton on every click, whichever view was clicked.
        firstButton.requestFocusFromTouch();
    }

    final EmailPreferences activity;
    final RadioButton firstButton;
    final RadioButton secondButton;
    final RadioButton thirdButton;
    final RadioButton fourthButton;
    final RadioButton fifthButton;

    RadioGroupFirstListener(EmailPreferences emailpreferences, RadioButton radiobutton, RadioButton radiobutton1, RadioButton radiobutton2, RadioButton radiobutton3, RadioButton radiobutton4) {
        this.activity = emailpreferences;
        this.firstButton = radiobutton;
        this.secondButton = radiobutton1;
        this.thirdButton = radiobutton2;
        this.fourthButton = radiobutton3;
        this.fifthButton = radiobutton4;
    }
}
