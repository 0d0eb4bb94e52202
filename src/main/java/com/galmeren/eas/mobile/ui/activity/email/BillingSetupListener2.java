/*
 * Keeps the EmailFolders activity passed at construction and implements k without declaring any
 * methods of its own.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class BillingSetupListener2
    implements com.a.a.a.a.k
{

    BillingSetupListener2(EmailFolders emailfolders)
    {
        folders = emailfolders;
    }

    final EmailFolders folders;
}
