/*
 * Runs when the observed adapter's data changes. If the owning view has an adapter, it posts a new
 * runnable to that view so the work happens later on the view's message queue.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.database.DataSetObserver;

final class AutoCompleteObserver extends DataSetObserver {
  final AutoCompleteTextView_Galmeren owner;

  private AutoCompleteObserver(AutoCompleteTextView_Galmeren view) {
    this.owner = view;
  }

  /**
   * The byte argument is ignored. It only gives other classes in the package a constructor they
   * can reach.
   */
  AutoCompleteObserver(AutoCompleteTextView_Galmeren view, byte unused) {
    this(view);
  }

  @Override
  public final void onChanged() {
    if(this.owner.adapter != null) {
      this.owner.post(new AdapterCountRunnable(this));
    }

  }
}
