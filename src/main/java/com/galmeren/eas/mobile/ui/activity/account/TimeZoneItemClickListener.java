package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.calendar.TimeZoneHelper;

/**
 * Stores the tapped zone. A zone other than the device's shows the warning and keeps the list
 * open; the device's own zone closes it with RESULT_OK.
 */
final class TimeZoneItemClickListener implements AdapterView.OnItemClickListener {

    final RTimeZone zone;

    TimeZoneItemClickListener(RTimeZone rTimeZone) {
        super();
        zone = rTimeZone;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        zone.saveIndex(position);
        if (position != TimeZoneHelper.getInstance(zone.context).getTimeZoneIndex()) {
            zone.handler.post(new TimeZoneAlertRunnable(zone));
        } else {
            zone.setResult(Activity.RESULT_OK);
            zone.finish();
        }
    }
}
