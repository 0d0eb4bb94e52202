/*
 * Shows the event search screen: an input with a default hint, a Go button, and a Clear button
 * whose listener is given the input field. Like the other calendar screens, it registers a
 * remote-wipe receiver on each resume and removes it on stop. onDestroy resets
 * ScheduleManager.monthSet unless the last onPause saw the activity finishing.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

public class CalendarEventSearch extends Activity
{
    BroadcastReceiver wipeReceiver = new CalendarEventSearchCloseReceiver(this);
    private boolean finishing;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.calendar_event_search);
		EditText txtCalEventSearch = (EditText) findViewById(R.id.editTxtCalSearchEvent);
		// The hint comes from a string resource, so the field starts empty.
		txtCalEventSearch.setHint(R.string.default_event);
		Button btnCalEventSearchGo = (Button) findViewById(R.id.btnCalEventSearchGo);
		Button btnCalEventSearchClear = (Button)findViewById(R.id.btnCalEventSearchClear);
		txtCalEventSearch.setOnClickListener(new CalendarEventSearchPlaceholderListener(this));
		btnCalEventSearchGo.setOnClickListener(new CalendarEventSearchPlaceholderListenerB(this));
		btnCalEventSearchClear.setOnClickListener(new CalendarEventSearchClearListener(this, txtCalEventSearch));
    }

    @Override
    protected void onDestroy()
    {
        // finishing comes from the last onPause; false means destruction without finish(), which
        // is the only case that resets monthSet.
        if (!this.finishing)
        {
            ScheduleManager.monthSet = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        // Read before super.onPause for onDestroy to use.
        this.finishing = isFinishing();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume registers the receiver, and onStop removes it.
        registerReceiver(this.wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // The empty catch covers a stop with no matching registration.
            unregisterReceiver(this.wipeReceiver);
        } catch (Exception e) {}
    }
}
