package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;

/**
 * One row of ScheduledList: a bold single-line label with a radio image on the right that marks
 * selection.
 */
final class ScheduledRowView extends RelativeLayout {
	
	final ScheduledList list;
	private TextView label; //Text of Schedule Rows
	private ImageView icon; //Selection indicator
	
    public ScheduledRowView(ScheduledList scheduledList, Context context, String labelString, int id) {
        super(context);
        list = scheduledList;
        // construct the row...
        label = new TextView(context); //Text for Schedule Rows
        label.setTextSize(18F);
        label.setText(labelString);
        label.setHorizontallyScrolling(true);
        label.setTypeface(label.getTypeface(), Typeface.BOLD);
        label.setTextColor(Color.BLACK);
        label.setMinHeight(150);
        label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // MARQUEE ellipsizing relies on the single line and horizontal scrolling set here. A
        // repeat limit of -1 scrolls without end.
        label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        label.setMarqueeRepeatLimit(-1);
        label.setSingleLine();
        // Id 25 is the anchor for the icon's LEFT_OF rule below, so change both together.
        label.setId(25);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 75);
        lp.leftMargin = 15;
        lp.topMargin = 15;
        lp.bottomMargin = 15;
        ScheduledRowView.this.addView(label, lp);

        icon = new ImageView(context); //Selection indicator
        icon.setImageResource(R.drawable.btn_radio_on);
        lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 75);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.LEFT_OF, 25);
        lp.rightMargin = 15;
        lp.topMargin = 15;
        lp.bottomMargin = 15;
        ScheduledRowView.this.addView(icon, lp);
        // The row's own id is the index passed in, which matches the index ScheduledListAdapter
        // uses.
        ScheduledRowView.this.setId(id);
    }

    //Compares the schedule with the default and sets the selection indicator ON or OFF
    public void update(final String labelString, final int id) {
        label.setText(labelString);

        // Row 0 is Custom and row 1 is Default. Exactly one of them shows as selected, depending
        // on whether the trimmed scheduleText matches directPushMessage, ignoring case. Other ids
        // only get the new label and keep their current icon.
        if ((id) == 0) {
            // CUSTOM - Are we different than default?
            if (list.scheduleText.trim().equalsIgnoreCase(list.directPushMessage)) {
                // Nope, not different, show as unselected
                icon.setImageResource(R.drawable.btn_radio_off);
            } else {
                // Yeah, different, so show as selected
                icon.setImageResource(R.drawable.btn_radio_on);
            }
        } 
        else if ((id) == 1) {
            // DEFAULT - Are we the same as default?
            if (list.scheduleText.trim().equalsIgnoreCase(list.directPushMessage)) {
                // Yeah, we are.
                icon.setImageResource(R.drawable.btn_radio_on);
            } else {
                // Different than default so show as not selected
                icon.setImageResource(R.drawable.btn_radio_off);
            }       }
    }
}
