/*
 * List adapter that shows prepared folder header views in the order they were added. Each stored
 * entry is itself the row view: getView returns it directly and ignores any recycled view, and the
 * item id is simply the position.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class ServerFolderHeaderAdapter extends BaseAdapter {
    private ArrayList headers;
    final ServerFolder folder;

    public ServerFolderHeaderAdapter(final ServerFolder folder) {
        this.headers = new ArrayList();
        this.folder = folder;
    }

    /**
     * Appending only grows the list; the adapter sends no change notification itself.
     */
    public final void addHeader(final ServerFolder$FolderHeaderView headerView) {
        this.headers.add(headerView);
    }

    @Override
    public final int getCount() {
        return this.headers.size();
    }

    @Override
    public final Object getItem(final int n) {
        return this.headers.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        return n;
    }

    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        return (View) this.headers.get(n);
    }
}
