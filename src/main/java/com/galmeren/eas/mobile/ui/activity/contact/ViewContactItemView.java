/*
 * Builds one row of the contact detail list: an icon at the left, a name line to its right, and a
 * smaller detail line below the name. The three child views are public so ViewContactListAdapter
 * can refill them when it reuses a row.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewContactItemView extends RelativeLayout {
	final ViewContactListAdapter adapter;

	public ViewContactItemView(ViewContactListAdapter adapter, Context context,
			String name, String detail, int icon, int id) {
		super(context);
		nameView = null;
		detailView = null;
		this.adapter = adapter;

		this.icon = new ImageView(context.getApplicationContext());
		this.icon.setImageResource(icon);
		this.icon.setVisibility(View.VISIBLE);
		this.icon.setMaxHeight(100);

		LinearLayout iconLayout = new LinearLayout(context);
		iconLayout.setOrientation(LinearLayout.HORIZONTAL);
		iconLayout.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
		iconLayout.addView(this.icon);
		iconLayout.setId(100);

		// The icon container is pinned to the parent's bottom and left edges; both text views
		// refer to it by id 100.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
		layoutParams.addRule(12);
		layoutParams.addRule(9);
		layoutParams.topMargin = 4;
		layoutParams.leftMargin = 10;
		addView(iconLayout, layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(-1, -2);
		layoutParams.addRule(1, 100);
		layoutParams.leftMargin = 20;

		nameView = new TextView(context);
		nameView.setTextSize(18F);
		nameView.setText(name);
		nameView.setHorizontallyScrolling(true);
		nameView.setTextColor(Color.BLACK);
		nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		nameView.setMarqueeRepeatLimit(-1);
		nameView.setId(25);

		addView(nameView, layoutParams);

		// Full-width detail line placed right of the icon and below the name view; this placement
		// is why the name carries id 25.
		layoutParams = new RelativeLayout.LayoutParams(-1, -2);
		layoutParams.addRule(1, 100);
		layoutParams.addRule(3, 25);
		layoutParams.leftMargin = 20;

		detailView = new TextView(context);
		detailView.setText(detail);
		detailView.setTextSize(14F);
		detailView.setTextColor(Color.BLACK);
		// Style 0 is Typeface.NORMAL, so the detail text keeps regular weight.
		detailView.setTypeface(detailView.getTypeface(), 0);

		addView(detailView, layoutParams);
		setId(id);
	}

	public TextView nameView;
	public TextView detailView;
	public ImageView icon = null;
}
