/*
 * Row view for the contact list: a RelativeLayout with a bold single-line title at the left, a
 * subtitle pinned between the title and the right edge, and a detail line below the title. Text
 * sizes depend on contactList.largeScreen. Child ids 1000 and 1001 are what the relative rules
 * point at, and the row takes its list position as its own id.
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

import com.galmeren.eas.mobile.ui.activity.R;

final class ContactListItemView extends RelativeLayout
{
	final ContactList contactList;

	/**
	 * Kept as fields so the adapter can reuse the row through the three setters.
	 */
	private TextView titleView = null;
	private TextView subtitleView = null;
	private TextView detailView = null;

	public ContactListItemView(ContactList contactList, Context context, String title, String subtitle,
			String detail, int id)
	{
		super(context);
		this.contactList = contactList;
		// Half of the view's width at construction time, used as the subtitle's layout width.
		int width = getWidth() / 2;

		this.titleView = new TextView(context);
		// Large screens use 17 sp for the title and 15 sp for subtitle and detail; other screens
		// use 14 sp and 12 sp.
		if (this.contactList.largeScreen) {
			this.titleView.setTextSize(17F);
		} else {
			this.titleView.setTextSize(14F);
		}
		titleView.setText(title);
		titleView.setHorizontallyScrolling(true);
		titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
		titleView.setTextColor(getResources().getColor(R.color.bgreen1));
		titleView.setGravity(Gravity.LEFT | Gravity.TOP);
		// MARQUEE with repeat limit -1 scrolls an overlong title without end; it needs the
		// single-line setting below and runs only while the view is selected.
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		titleView.setMarqueeRepeatLimit(-1);
		titleView.setSingleLine();

		RelativeLayout.LayoutParams titleParams = null;
		if (this.contactList.largeScreen) {
			titleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			titleParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Id 1000 is what the subtitle's RIGHT_OF rule and the detail's BELOW rule refer to, so
		// the three must change together.
		titleView.setId(1000);
		addView(titleView, titleParams);

		subtitleView = new TextView(context);
		subtitleView.setText(subtitle);
		if (this.contactList.largeScreen) {
			subtitleView.setTextSize(15.0F);
		} else {
			subtitleView.setTextSize(12.0F);
		}
		subtitleView.setTextColor(Color.BLACK);
		subtitleView.setGravity(Gravity.RIGHT | Gravity.TOP);

		RelativeLayout.LayoutParams subtitleParams = null;
		if (this.contactList.largeScreen) {
			subtitleParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			subtitleParams = new RelativeLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		subtitleParams.addRule(RelativeLayout.RIGHT_OF, 1000);
		// With both RIGHT_OF the title and ALIGN_PARENT_RIGHT, RelativeLayout sizes the subtitle
		// to the span between the title and the right edge.
		subtitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		subtitleView.setId(1001);
		addView(subtitleView, subtitleParams);

		detailView = new TextView(context);
		detailView.setText(detail);
		if (this.contactList.largeScreen) {
			detailView.setTextSize(15.0F);
		} else {
			detailView.setTextSize(12.0F);
		}
		detailView.setTextColor(Color.BLACK);
		detailView.setGravity(Gravity.LEFT | Gravity.BOTTOM);

		RelativeLayout.LayoutParams detailParams = null;
		if (this.contactList.largeScreen) {
			detailParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// A 5 px top margin keeps the detail line apart from the title it sits below.
			detailParams.topMargin = 5;
		} else {
			detailParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			detailParams.topMargin = 5;
		}
		detailParams.addRule(RelativeLayout.BELOW, 1000);
		// The detail view's id comes from contactList.defaultCode rather than a fixed constant.
		detailView.setId(this.contactList.defaultCode);
		addView(detailView, detailParams);
		// The row id is the position given at creation; the setters leave it unchanged, so a
		// recycled row keeps the id of the position it was built for.
		setId(id);
		// 25 px of padding on every side.
		setPadding(25, 25, 25, 25);
		setGravity(Gravity.CENTER);
	}

	public final void setTitle(String title)
	{
		this.titleView.setText(title);
	}

	public final void setSubtitle(String subtitle)
	{
		this.subtitleView.setText(subtitle);
	}

	public final void setDetail(String detail)
	{
		this.detailView.setText(detail);
	}
}
