/*
 * A dialog click handler with an empty body, so a press does nothing beyond what the dialog itself
 * does.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  IgnoreClickListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
