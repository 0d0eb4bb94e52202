/*
 * Add button of the quick messages list, used only in manage mode (ACTION 0), where
 * QuickMessagesView wires it up.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;

final class QuickMessageAddClickListener implements View.OnClickListener {

    final QuickMessagesView view;

    QuickMessageAddClickListener(QuickMessagesView quickMessagesView) {
        super();
        view = quickMessagesView;
    }

    @Override
    public void onClick(View v) {
        // ACTION 0 opens AddEditQuickMessages for a new message, with request code 1.
        Intent intent = new Intent(view.context, AddEditQuickMessages.class);
        intent.putExtra("ACTION", 0);
        // Request code 1 is the case QuickMessagesView.onActivityResult answers with loadMessages,
        // so the new message appears in the list.
        view.startActivityForResult(intent, 1);
    }
}
