package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
  final EmailExpList owner;

  ShowDialogClickListener(EmailExpList list) {
    this.owner = list;
  }

  @Override
  public final void onClick(View view) {
    // An expandedGroup of -1 or above 0 opens group 0 first. mInternal is true only while
    // expandGroup runs.
    if(EmailExpList.expandedGroup == -1 || EmailExpList.expandedGroup > 0) {
      this.owner.mInternal = true;
      this.owner.mExpandableList.expandGroup(0);
      this.owner.mInternal = false;
    }

    this.owner.showDialog(0);
  }
}
