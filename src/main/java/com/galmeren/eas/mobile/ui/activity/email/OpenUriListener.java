/*
 * On a button press, builds a VIEW intent for the stored Uri and starts it from the owning
 * activity, which leaves the choice of handling app to the system.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenUriListener implements DialogInterface.OnClickListener {
  final Uri uri;
  final EmailExpList owner;

  OpenUriListener(EmailExpList list, Uri target) {
    this.owner = list;
    this.uri = target;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent("android.intent.action.VIEW", this.uri);
    this.owner.startActivity(intent);
  }
}
