/*
 * Click handler that stores "week" as the settings screen's selected type and then focuses the
 * given radio button through requestFocusFromTouch, so focus is taken even in touch mode.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncWeekRadioListener implements View.OnClickListener {
    final AutoSyncSettings settings;
    final RadioButton radioButton;

    AutoSyncWeekRadioListener(AutoSyncSettings settings, RadioButton radioButton) {
        this.settings = settings;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View arg0) {
        settings.selectedRadio = "week";
        radioButton.requestFocusFromTouch();
    }
}
