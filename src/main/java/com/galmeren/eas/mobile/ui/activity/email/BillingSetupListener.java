/*
 * Setup callback: when the result's b() is false it calls ComposeEmail.isEnabled(), and when r.a()
 * returns "inappv3_2013" it passes composeEmail.billingHandler to billingHelper.a.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class BillingSetupListener
  implements com.a.a.a.a.m
{
  final ComposeEmail composeEmail;

  BillingSetupListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void a(com.a.a.a.a.p paramResult)
  {
    if (!paramResult.b())
    {
      ComposeEmail.isEnabled();
      if (com.a.a.a.a.r.a().equals("inappv3_2013"))
        composeEmail.billingHelper.a(composeEmail.billingHandler);
      else if (!com.a.a.a.a.r.a().equals("eas_subv3_a_2013"))
        com.a.a.a.a.r.a().equals("eas_subv3_m_2013");
    }
  }
}
