/*
 * Cancel button handler: reports RESULT_CANCELED and closes the time settings screen. setResult
 * comes before finish so the result is set when the screen closes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelResultListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;

    CancelResultListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        settings.setResult(Activity.RESULT_CANCELED);
        settings.finish();
    }
}
