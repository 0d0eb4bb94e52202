/*
 * Two-line row for the search results: a bold white 18 sp title with id 25 across the full width
 * and a bold 14 sp summary with id 50 below it. The adapter updates it through the two setters,
 * and the row takes its list position as its id.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ContactSearchItemView extends RelativeLayout
{
	final ContactSearchResults results;

	private TextView titleView;
	private TextView subtitleView;

	public ContactSearchItemView(ContactSearchResults results, Context context, String title, String subtitle, int id)
	{
		super(context);
		this.results = results;

		this.titleView = new TextView(context);
		titleView.setTextSize(18.0F);
		titleView.setText(title);
		titleView.setHorizontallyScrolling(true);
		titleView.setTypeface(this.titleView.getTypeface(), Typeface.BOLD);
		titleView.setTextColor(Color.WHITE);
		// Each line is at least 30 px tall.
		titleView.setMinHeight(30);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// MARQUEE with repeat limit -1 scrolls a long name without end while the view is selected;
		// the single-line setting below is needed for it.
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setMarqueeRepeatLimit(-1);
		titleView.setSingleLine();
		titleView.setId(25);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(this.titleView, titleParams);

		subtitleView = new TextView(context);
		subtitleView.setText(subtitle);
		subtitleView.setTextSize(14.0F);
		subtitleView.setMinHeight(30);
		subtitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		subtitleView.setTypeface(this.subtitleView.getTypeface(), Typeface.BOLD);
		subtitleView.setId(50);

		RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// BELOW points at the title id 25 set above, so changing one means changing the other.
		subtitleParams.addRule(BELOW, 25);
		addView(this.subtitleView, subtitleParams);

		// The id is set once here; setTitle and setSubtitle leave it unchanged when the row is
		// recycled.
		setId(id);
	}

	public final void setTitle(String title)
	{
		this.titleView.setText(title);
	}

	public final void setSubtitle(String subtitle)
	{
		this.subtitleView.setText(subtitle);
	}
}
