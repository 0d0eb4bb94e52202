/*
 * Forwards a dropdown item click to the wrapped AutoCompleteTextView_Galmeren by calling its
 * performCompletion with the clicked row's view, position and id.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

final class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener
{
  final AutoCompleteTextView_Galmeren textView;

  private AutoCompleteItemClickListener(AutoCompleteTextView_Galmeren view)
  {
    this.textView = view;
  }

  /**
   * The byte argument is ignored; this constructor only hands the view to the private one.
   */
  AutoCompleteItemClickListener(AutoCompleteTextView_Galmeren view, byte marker)
  {
    this(view);
  }

  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    textView.performCompletion(paramView, paramInt, paramLong);
  }
}
