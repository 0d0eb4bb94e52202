/*
 * Holds prebuilt LinearLayout rows in insertion order and hands them to the list unchanged.
 * Nothing is inflated or recycled, so getView ignores the convert view and returns the stored row.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class QuickMessagesAdapter extends BaseAdapter {

    final QuickMessagesView view;
    private ArrayList items;
    
    public QuickMessagesAdapter(QuickMessagesView quickMessagesView) {
        super();
        items = new ArrayList();
        view = quickMessagesView;
    }

    public final void addItem(LinearLayout linearLayout) {
        items.add(linearLayout);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public final long getItemId(int index) {
       // The item ID is the row's view ID, which the item click listeners pass to findViewById to
       // find the row again.
       return ((LinearLayout)items.get(index)).getId();
    }

    @Override
    public final View getView(int index, View view, ViewGroup viewGroup) {
        return (View)items.get(index);
    }
}
