package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
  final EmailExpList owner;

  ShowDialogClickListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(View view) {
    // An expandState of -1 or above 0 opens group 0 first. expanding is true only while
    // expandGroup runs.
    if(EmailExpList.expandState == -1 || EmailExpList.expandState > 0) {
      this.owner.expanding = true;
      this.owner.listView.expandGroup(0);
      this.owner.expanding = false;
    }

    this.owner.showDialog(0);
  }
}
