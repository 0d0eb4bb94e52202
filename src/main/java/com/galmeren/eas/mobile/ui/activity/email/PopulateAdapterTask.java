/*
 * Background task that, unless the compose screen is leaving, loads contacts off the UI thread and
 * then sets one suggestion adapter on the To, Cc and Bcc fields. When the screen is leaving,
 * onPreExecute saves the draft instead, and the task's result is the outcome of that save.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.AsyncTask;
import android.widget.ArrayAdapter;

public final class PopulateAdapterTask extends AsyncTask<Object, Integer, Object>
{
  final ComposeEmail composeEmail;
  /**
   * Returned from doInBackground; it stays false unless saveDraft in onPreExecute returned true.
   */
  boolean result = false;

  protected PopulateAdapterTask(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    if (!composeEmail.isLeaving)
    {
      ComposeEmail.loadContacts(composeEmail);
      composeEmail.loadRecentContacts();
    }
    return this.result;
  }

  protected final void onCancelled()
  {
    super.onCancelled();
  }

  protected final void onPostExecute(Object paramObject)
  {
    super.onPostExecute(paramObject);
    if (composeEmail.isLeaving == true)
      return;
    // A single adapter instance serves all three address fields, so they always offer the same
    // suggestions.
    composeEmail.addressAdapter = new ArrayAdapter<>(ComposeEmail.appContext, android.R.layout.simple_dropdown_item_1line, composeEmail.recentContacts.toArray());
    composeEmail.toView.setAdapter(composeEmail.addressAdapter);
    composeEmail.ccView.setAdapter(composeEmail.addressAdapter);
    composeEmail.bccView.setAdapter(composeEmail.addressAdapter);
  }

  protected final void onPreExecute()
  {
    super.onPreExecute();
    // saveDraft runs only when isLeaving is already true. A failure is printed and leaves result
    // false.
    if (composeEmail.isLeaving == true)
    {
      try
      {
        this.result = ComposeEmail.saveDraft(composeEmail);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
