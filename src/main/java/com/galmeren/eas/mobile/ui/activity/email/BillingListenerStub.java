/*
 * Implements interface k and only stores the owning EmailExpList. It adds no methods.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import com.a.a.a.a.k;

final class BillingListenerStub implements k {
  final EmailExpList owner;

  BillingListenerStub(EmailExpList list) {
    this.owner = list;
  }
}
