/*
 * Callback implementing o that receives a p and a q. When b() on the p returns false, it looks up
 * six fixed keys in the q and sets EASSync.flgWaiting when a lookup is non-null, then runs
 * ContactList's trial-period check and license check.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class LicenseCheckListener implements o {
    final ContactList contactList;

    LicenseCheckListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override
    public final void a(p purchaseInfo, q inventoryInfo) {
        if (!purchaseInfo.b()) {
            // The first lookup runs regardless of the flag; it can only set flgWaiting to true,
            // never back to false.
            if (inventoryInfo.a("inappv3_2013") != null) {
                EASSync.flgWaiting = true;
            }
            // Each later lookup runs only while flgWaiting is still false, so once one key
            // matches, or the flag was already true, the rest are skipped.
            if (!EASSync.flgWaiting && inventoryInfo.a("eas_subv3_a_2013") != null) {
                EASSync.flgWaiting = true;
            }
            if (!EASSync.flgWaiting && inventoryInfo.a("eas_subv3_m_2013") != null) {
                EASSync.flgWaiting = true;
            }
            if (!EASSync.flgWaiting) {
                if (inventoryInfo.a("lic_2012") != null) {
                    EASSync.flgWaiting = true;
                }
                if (!EASSync.flgWaiting) {
                    if (inventoryInfo.a("myeas_a_2012") != null) {
                        EASSync.flgWaiting = true;
                    }
                    if (!EASSync.flgWaiting && inventoryInfo.a("myeas_m_2012") != null) {
                        EASSync.flgWaiting = true;
                    }
                }
            }
            // These two calls run whether or not any key matched, as long as b() returned false.
            ContactList.checkTrialPeriod(this.contactList);
            this.contactList.checkLicense();
        }
    }
}
