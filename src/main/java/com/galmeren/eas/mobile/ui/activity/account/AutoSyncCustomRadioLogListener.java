/*
 * Click handler for the custom radio button. It sets the settings screen's selected type to
 * "custom" and gives the button focus through requestFocusFromTouch, which works even while the
 * device is in touch mode.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncCustomRadioLogListener implements View.OnClickListener {
    final AutoSyncSettings settings;
    final RadioButton radioButton;

    AutoSyncCustomRadioLogListener(AutoSyncSettings settings, RadioButton radioButton) {
        this.settings = settings;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View arg0) {
        settings.selectedRadio = "custom";
        new StringBuilder("selectedradio.....").append(settings.selectedRadio);
        radioButton.requestFocusFromTouch();
    }
}
