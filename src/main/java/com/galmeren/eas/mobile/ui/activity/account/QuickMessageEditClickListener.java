/*
 * Opens the add/edit screen for a tapped quick message. It finds the row layout by the item ID,
 * reads the message ID from the first child's tag and the text from that child, and passes both
 * with ACTION 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class QuickMessageEditClickListener implements AdapterView.OnItemClickListener {

    final QuickMessagesView view;

    QuickMessageEditClickListener(QuickMessagesView quickMessagesView) {
        super();
        view = quickMessagesView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adptrView, View param1View, int clickIdx, long arg3) {
        // The item ID is taken as the row layout's view ID. QuickMessagesAdapter reports exactly
        // that, so the cast to int loses nothing.
        LinearLayout linearLayout = (LinearLayout)view.findViewById((int)arg3);
        String id = (String)linearLayout.getChildAt(0).getTag();
        String message = ((TextView)linearLayout.getChildAt(0)).getText().toString();
        new StringBuilder("ITEM CLICK::").append(id).append("::").append(message);
        Intent intent = new Intent(view.context, AddEditQuickMessages.class);
        intent.putExtra("ACTION", 1);
        intent.putExtra("SELECTED_ID", id);
        intent.putExtra("SELECTED_MSG", message);
        view.startActivityForResult(intent, 1);
    }
}
