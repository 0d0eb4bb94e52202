/*
 * Bare LinearLayout subtype, built with a null Context, that FullSync casts list rows and items
 * to.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.widget.LinearLayout;

public class FullSync$SyncOptionView extends LinearLayout
{
  protected FullSync$SyncOptionView()
  {
    super(null);
  }
}
