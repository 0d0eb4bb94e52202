/*
 * Builds one row of a calendar event list as a LinearLayout. A row is either a single text line,
 * or an optional bell icon followed by a title whose color depends on the status.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;

public class CalendarEventListView extends LinearLayout
{
    public CalendarEventListView(Context context, String text)
    {
        super(context);
        TextView txt = new TextView(context);
        txt.setText(text);
        txt.setTextSize(18.0f);
        addView(txt, createWrapParams());
    }

    public CalendarEventListView(Context context, String title, String reminder, String status, int id)
    {
        super(context);
        // reminder and status must be non-null because equals is called on them; an empty reminder
        // leaves out the bell.
        if (!reminder.equals(""))
        {
            ImageView alert = new ImageView(context);
            alert.setImageResource(R.drawable.bell);
            addView(alert);
        }
        TextView txt = new TextView(context);
        txt.setText(title);
        txt.setTextSize(18.0f);
        txt.setFocusable(true);
        txt.setSingleLine(false);
        txt.setHeight(70);
        // Status "0" gets one text color and any other status gets the other.
        if (!status.equals("0"))
        {
            txt.setTextColor(-16711936);
        }
        else
        {
            txt.setTextColor(-1);
        }
        // The same id goes on both the title and the row, so either one identifies the event when
        // clicked.
        txt.setId(id);
        addView(txt, createWrapParams());
        setId(id);
        setClickable(true);
    }

    private static LayoutParams createWrapParams()
    {
        // -2 is LayoutParams.WRAP_CONTENT, used for both width and height.
        return new LayoutParams(-2, -2);
    }
}
