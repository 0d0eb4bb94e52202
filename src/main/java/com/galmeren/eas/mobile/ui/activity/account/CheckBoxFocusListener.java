/*
 * Click handler that gives one check box focus as if touched; the stored EmailPreferences
 * reference is not used by onClick.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxFocusListener implements android.view.View.OnClickListener {
    public final void onClick(View view) {
        checkBox.requestFocusFromTouch();
    }

    final EmailPreferences activity;
    final CheckBox checkBox;

    CheckBoxFocusListener(EmailPreferences emailpreferences, CheckBox checkbox) {
        this.activity = emailpreferences;
        this.checkBox = checkbox;
    }
}
