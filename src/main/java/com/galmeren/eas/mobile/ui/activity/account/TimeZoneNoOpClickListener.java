/*
 * OK-button listener for the time zone alert. It does nothing, so pressing OK only dismisses the
 * dialog.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class TimeZoneNoOpClickListener implements DialogInterface.OnClickListener {

    final RTimeZone zone;
    
    TimeZoneNoOpClickListener(RTimeZone rTimeZone) {
        super();
        zone = rTimeZone;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int dialogId) {
    }
}
