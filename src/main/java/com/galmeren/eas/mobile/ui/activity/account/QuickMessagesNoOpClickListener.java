/*
 * Dialog button listener for QuickMessagesView that does nothing, so pressing the button only
 * dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class QuickMessagesNoOpClickListener implements DialogInterface.OnClickListener {

    final QuickMessagesView view;
    
    QuickMessagesNoOpClickListener(QuickMessagesView quickMessagesView) {
        super();
        view = quickMessagesView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
       return;
    }

}
