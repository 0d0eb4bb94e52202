/*
 * Callback implementing m that returns at once when b() on its p argument is true; otherwise it
 * compares r.a() with three fixed keys, and only the first match acts, passing restoreListener to
 * billingHelper.a.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

final class PurchaseFinishedListener implements m {
    final ContactList contactList;

    PurchaseFinishedListener(ContactList contactList) {
        this.contactList = contactList;
    }

    @Override
    public final void a(p purchaseInfo) {
        if (purchaseInfo.b()) {
            return;
        }
        if (r.a().equals("inappv3_2013")) {
            this.contactList.billingHelper.a(this.contactList.restoreListener);
        } else if (r.a().equals("eas_subv3_a_2013")) {
        } else {
            r.a().equals("eas_subv3_m_2013");
        }
    }
}
