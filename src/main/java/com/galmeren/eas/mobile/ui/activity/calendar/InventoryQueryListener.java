package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * The day view's inventory answer: an owned licence or subscription sets flgWaiting, then the
 * trial and licence state are checked again (as the week view's PurchaseInventoryListener2).
 */
final class InventoryQueryListener implements o {
    final CalendarDayView view;

    InventoryQueryListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void a(p purchaseinfo, q inventoryinfo) {
        if (!purchaseinfo.b()) {
            if (inventoryinfo.a("inappv3_2013") != null || inventoryinfo.a("eas_subv3_a_2013") != null
                    || inventoryinfo.a("eas_subv3_m_2013") != null || inventoryinfo.a("lic_2012") != null
                    || inventoryinfo.a("myeas_a_2012") != null || inventoryinfo.a("myeas_m_2012") != null)
                EASSync.flgWaiting = true;
            CalendarDayView.checkTrialStatus(view);
            view.checkLicense();
        }
    }
}
