/*
 * Backs the attachments list with prebuilt LinearLayout rows. addLayout appends a row, and the
 * count is the number of rows added. Each position returns its stored layout as both item and
 * view, and convertView is never reused.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class LayoutListAdapter extends BaseAdapter {

	final EmailAttachments attachments;
	private ArrayList layouts = new ArrayList();
	
	public LayoutListAdapter(final EmailAttachments attachments) {
        this.attachments = attachments;
	}

    public final void addLayout(LinearLayout layout) {
        this.layouts.add(layout);
    }

	public final int getCount() {
        return layouts.size();
    }

	public final Object getItem(int position) {
        return layouts.get(position);
    }

	public final long getItemId(int position) {
        // The row id is the layout's own view id, and AttachmentClickListener receives this value
        // as its id argument.
        return ((LinearLayout) layouts.get(position)).getId();
    }

	public final View getView(int position, View convertView, ViewGroup parent) {
        return (View) layouts.get(position);
    }

}
