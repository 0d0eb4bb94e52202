/*
 * A long tap on a quick messages row asks before deleting. OK hands the row's message ID to
 * QuickMessageDeleteClickListener, and Cancel goes to a listener that does nothing.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galmeren.eas.mobile.ui.activity.R;

final class QuickMessageDeleteLongClickListener implements AdapterView.OnItemLongClickListener {

    final QuickMessagesView view;

    QuickMessageDeleteLongClickListener(QuickMessagesView quickMessagesView) {
        super();
        view = quickMessagesView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View rowView, int position, long id) {
        // Asks before deleting the message whose id the row's first child carries as its tag.
        LinearLayout row = (LinearLayout) view.findViewById((int) id);
        // The lookup needs the adapter's item id to equal the layout id loadMessages set, 1000
        // plus the row's position (1002 for the third row). The first child is the text view whose
        // tag holds the message ID.
        String messageId = (String) row.getChildAt(0).getTag();
        new AlertDialog.Builder(view.context).setTitle(R.string.menu_delete)
                .setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.delete_warning)
                .setPositiveButton(android.R.string.ok, new QuickMessageDeleteClickListener(view, messageId))
                .setNegativeButton(android.R.string.cancel, new QuickMessagesNoOpClickListener(view))
                .create().show();
        // Returning true consumes the long tap, so the item click listener that opens the editor
        // does not also fire.
        return true;
    }
}
