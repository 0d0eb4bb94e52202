/*
 * Handles the confirm button of the account-deletion dialog. It dismisses dialog 1, cancels
 * notification 1 and counts the accounts. It then asks the controller to prepare deletion and
 * starts an AccountDeleteTask, storing it in folderList.deleteTask. When only one account existed
 * before deletion, it reopens new-account setup and finishes the list.
 */
package com.galmeren.email.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;

import com.galmeren.email.activity.setup.AccountSetupBasics;
import com.galmeren.email.provider.EmailContent;

final class AccountDeleteListener implements DialogInterface.OnClickListener {
    final AccountFolderList folderList;

    AccountDeleteListener(AccountFolderList folderList)
    {
        this.folderList = folderList;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        folderList.dismissDialog(1);
        ((NotificationManager)folderList.getSystemService("notification")).cancel(1);
        // Counted before the delete task starts, so the total still includes the account being
        // removed; a count of 1 therefore means none will remain.
        int accountCount = EmailContent.count(folderList, EmailContent.Account.CONTENT_URI, null, null);
        folderList.controller.prepareAccountDeletion(folderList.account.id);
        // execute returns the task itself, so the cast keeps a reference to the running task in
        // folderList.deleteTask.
        folderList.deleteTask = (AccountDeleteTask)(new AccountDeleteTask(folderList, folderList.account.id, folderList.account.getStoreUri(folderList))).execute(new Void[0]);
        // The last account was removed, so start the account setup again
        if(accountCount == 1) {
        	AccountSetupBasics.actionNewAccount(folderList);
        	folderList.finish();
        }
    }
}
