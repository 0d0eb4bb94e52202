/*
 * Implements m: when response.b() is false it calls EmailFolders.alwaysAllowed, and if r.a()
 * equals inappv3_2013 it passes folders.subscriptionListener to folders.billingHelper.a; the other
 * SKU branches make no further calls.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class PurchaseCheckListener
    implements com.a.a.a.a.m
{

    PurchaseCheckListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void a(com.a.a.a.a.p response)
    {
        if(!response.b())
        {
            EmailFolders.alwaysAllowed();
            if(com.a.a.a.a.r.a().equals("inappv3_2013"))
            {
                folders.billingHelper.a(folders.subscriptionListener);
            } else
            if(!com.a.a.a.a.r.a().equals("eas_subv3_a_2013"))
            {
                com.a.a.a.a.r.a().equals("eas_subv3_m_2013");
                return;
            }
        }
    }

    final EmailFolders folders;
}
