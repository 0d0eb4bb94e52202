/*
 * Keeps a reference to its ComposeEmail for the com.a.a.a.a.k callback type and adds nothing else.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class BillingListener
  implements com.a.a.a.a.k
{
  final ComposeEmail composeEmail;

  BillingListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }
}
