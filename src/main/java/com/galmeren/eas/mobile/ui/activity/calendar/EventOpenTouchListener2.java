/*
 * Touch listener on the event popup. It opens the day event screen for the selected event and then
 * dismisses the popup.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.galmeren.eas.util.HashUtil;

final class EventOpenTouchListener2
    implements android.view.View.OnTouchListener
{

    EventOpenTouchListener2(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    /**
     * Starts the day event screen with request code 16 for the current selectedServerId.
     */
    public final boolean onTouch(View touched, MotionEvent motionevent)
    {
        Intent intent = new Intent(this.view.context, CalendarDayEventView.class);
        intent.putExtra("SEARCH_SERVERID", this.view.selectedServerId);
        // Passes the shared HashUtil.key under the EMAIL extra, next to the server id.
        intent.putExtra("EMAIL", HashUtil.key);
        this.view.startActivityForResult(intent, 16);
        this.view.eventPopup.dismiss();
        // Returning false leaves the touch event unconsumed, so the touched view can still process
        // it.
        return false;
    }

    final CalendarWeekView view;
}
