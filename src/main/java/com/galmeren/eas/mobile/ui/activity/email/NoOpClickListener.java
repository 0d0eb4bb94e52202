/*
 * A dialog click handler whose onClick is empty. It keeps the owning list but never uses it.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
  final EmailExpList owner;

  NoOpClickListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
