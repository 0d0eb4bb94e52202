/*
 * When the dialog button wired to this listener is pressed, deletes one quick message by its ID.
 * It then reopens QuickMessagesView with the same ACTION extra, so the list is shown again without
 * that message.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.database.MailDatabase2;

final class QuickMessageDeleteClickListener implements DialogInterface.OnClickListener {

    final QuickMessagesView view;
    final String messageId;
    
    QuickMessageDeleteClickListener(QuickMessagesView quickMessagesView, String id) {
        super();
        view = quickMessagesView;
        messageId = id;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailDatabase2 mailDatabase = new MailDatabase2(view);
        try {
            mailDatabase.deleteRows("DB_EAS_QUICK_MESSAGES", "ID", messageId);
            Intent intent = new Intent(view.context, QuickMessagesView.class);
            intent.putExtra("ACTION", view.action);
            // If the delete throws, the catch skips this relaunch and the view is not reopened.
            // The database is closed in either case.
            view.startActivityForResult(intent, 2);
        } 
        //Catch any exception during DB operations
        catch (Exception e) {
            e.printStackTrace();
        } 
        //Irrespective of DB success or failure, close the DB
        finally {
            mailDatabase.close();
        }
    }
    

}
