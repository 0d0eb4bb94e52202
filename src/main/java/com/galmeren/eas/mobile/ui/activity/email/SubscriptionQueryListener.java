/*
 * Implements o: when response.b() is false, sets EASSync.flgWaiting if inventory.a returns
 * non-null for any of six SKUs, then calls EmailFolders.updateTrialStatus and
 * folders.checkLicense.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class SubscriptionQueryListener
    implements com.a.a.a.a.o
{

    SubscriptionQueryListener(EmailFolders emailfolders)
    {
    	folders = emailfolders;
    }

    @Override
    public final void a(com.a.a.a.a.p response, com.a.a.a.a.q inventory)
    {
        if(!response.b())
        {
            // Each later test is skipped once flgWaiting is true; the flag is never cleared here,
            // so a true value set earlier stays true even if no SKU is found.
            if(inventory.a("inappv3_2013") != null)
            	EASSync.flgWaiting = true;
            if(!EASSync.flgWaiting && inventory.a("eas_subv3_a_2013") != null)
                EASSync.flgWaiting = true;
            if(!EASSync.flgWaiting && inventory.a("eas_subv3_m_2013") != null)
            	EASSync.flgWaiting = true;
            if(!EASSync.flgWaiting && inventory.a("lic_2012") != null)
            	EASSync.flgWaiting = true;
            if(!EASSync.flgWaiting && inventory.a("myeas_a_2012") != null)
            	EASSync.flgWaiting = true;
            if(!EASSync.flgWaiting && inventory.a("myeas_m_2012") != null)
            	EASSync.flgWaiting = true;
            EmailFolders.updateTrialStatus(folders);
            folders.checkLicense();
        }
    }

    final EmailFolders folders;
}
