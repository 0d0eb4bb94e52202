/*
 * Click handler that marks "every" as the selected schedule type on the settings screen and moves
 * focus to the given radio button, using requestFocusFromTouch so focus is taken in touch mode
 * too.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.RadioButton;

final class AutoSyncEveryRadioFocusListener implements View.OnClickListener {
    final AutoSyncSettings settings;
    final RadioButton radioButton;

    AutoSyncEveryRadioFocusListener(AutoSyncSettings settings, RadioButton radioButton) {
        this.settings = settings;
        this.radioButton = radioButton;
    }

    @Override
    public final void onClick(View arg0) {
        settings.selectedRadio = "every";
        radioButton.requestFocusFromTouch();
    }
}
