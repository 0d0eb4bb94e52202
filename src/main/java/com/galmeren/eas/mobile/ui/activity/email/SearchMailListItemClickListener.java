/*
 * Item click listener for the search result list. It stores the clicked row view's id, not the
 * position or the adapter row id, as the selected mail id, then opens that mail. It reaches the
 * activity through the init handler that created it.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class SearchMailListItemClickListener implements AdapterView.OnItemClickListener {
    final SearchMailListInitHandler handler;

    SearchMailListItemClickListener(final SearchMailListInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int iPosition, final long iID) {
        this.handler.searchMailList.selectedMailId = view.getId();
        new StringBuilder("mSelectedItem::").append(this.handler.searchMailList.selectedMailId).append("::").append(iPosition);
        this.handler.searchMailList.openSelectedMail();
    }
}
