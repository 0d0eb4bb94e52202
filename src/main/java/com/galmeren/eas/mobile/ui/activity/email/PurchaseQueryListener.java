/*
 * Inventory callback: when the result's b() is false it sets EASSync.flgWaiting if the inventory
 * has a non-null entry for any of six product ids, tested in order until the first hit. It then
 * refreshes the trial status and license check on ComposeEmail.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class PurchaseQueryListener implements com.a.a.a.a.o
{
  final ComposeEmail composeEmail;

  PurchaseQueryListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void a(com.a.a.a.a.p paramResult, com.a.a.a.a.q paramInventory)
  {
    if (!paramResult.b())
    {
      if (paramInventory.a("inappv3_2013") != null)
        EASSync.flgWaiting = true;
      if (!EASSync.flgWaiting)
      {
        if (paramInventory.a("eas_subv3_a_2013") != null)
          EASSync.flgWaiting = true;
        if (!EASSync.flgWaiting)
        {
          if (paramInventory.a("eas_subv3_m_2013") != null)
            EASSync.flgWaiting = true;
        }
      }
      // The 2012 ids are looked up only when no 2013 id matched. flgWaiting is never cleared here,
      // so a true value left from earlier skips every lookup after the first one.
      if (!EASSync.flgWaiting)
      {
        if (paramInventory.a("lic_2012") != null)
          EASSync.flgWaiting = true;
        if (!EASSync.flgWaiting)
        {
          if (paramInventory.a("myeas_a_2012") != null)
            EASSync.flgWaiting = true;
          if (!EASSync.flgWaiting)
          {
            if (paramInventory.a("myeas_m_2012") != null)
              EASSync.flgWaiting = true;
          }
        }
      }
      ComposeEmail.updateTrialStatus(composeEmail);
      composeEmail.checkLicense();
    }
  }
}
