/*
 * Click handler that hides the clicked view's parent TableRow and removes from
 * ComposeEmail.attachments the entries whose uri equals the view's tag.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.TableRow;

final class RemoveRecipientListener implements View.OnClickListener
{
  final ComposeEmail composeEmail;

  RemoveRecipientListener(ComposeEmail paramComposeEmail)
  {
    this.composeEmail = paramComposeEmail;
  }

  public final void onClick(View paramView)
  {
    ((TableRow)paramView.getParent()).setVisibility(8);
    for (int i = 0; ; i++)
    {
      if (i >= composeEmail.attachments.size())
        return;
      // The view's tag is expected to hold the attachment Uri, and each attachment needs a
      // non-null uri because equals is called on it.
      if (((ComposeAttachment)composeEmail.attachments.get(i)).uri.equals(paramView.getTag()))
        composeEmail.attachments.remove(i);
    }
  }
}
