/*
 * Click handler for the weekday radio button: records "week" as the selected schedule type on the
 * settings screen and gives the button focus, which requestFocusFromTouch allows even in touch
 * mode.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncWeekRadioFocusListener implements View.OnClickListener {
    final AutoSyncSettings settings;
    final RadioButton radioButton;

    AutoSyncWeekRadioFocusListener(AutoSyncSettings settings, RadioButton radioButton) {
        this.settings = settings;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View arg0) {
        settings.selectedRadio = "week";
        radioButton.requestFocusFromTouch();
    }
}
