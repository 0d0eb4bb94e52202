/*
 * Handler that wires up the search result list on any message: it finds the list view, registers
 * it for context menus, attaches the activity's adapter and installs an item click listener. The
 * message content is ignored.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.galmeren.eas.mobile.ui.activity.R;

final class SearchMailListInitHandler extends Handler {
    final SearchMailList searchMailList;

    SearchMailListInitHandler(final SearchMailList searchMailList) {
        this.searchMailList = searchMailList;
    }

    @Override
    public final void handleMessage(final Message message) {
        // The Handler() constructor binds to the creating thread's looper, so these view calls run
        // on that thread.
        this.searchMailList.listView = (ListView) this.searchMailList.findViewById(R.id.listInbox);
        this.searchMailList.registerForContextMenu(this.searchMailList.listView);
        // The adapter is attached as it is at this moment, so it must already be assigned when the
        // message is handled.
        this.searchMailList.listView.setAdapter(this.searchMailList.adapter);
        this.searchMailList.listView.setClickable(true);
        this.searchMailList.listView.setLongClickable(true);
        this.searchMailList.listView.setOnItemClickListener(new SearchMailListItemClickListener(this));
    }
}
