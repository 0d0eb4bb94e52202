/*
 * Builds one row of the server folder list: a horizontal LinearLayout holding a folder icon and
 * the folder's white, 18sp name. The icon depends on whether the folder has child folders, and the
 * view's id and tag let ServerFolder map a selected row back to its folder.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.ui.activity.R;

public class ServerFolder$FolderHeaderView extends LinearLayout {
  final ServerFolder activity;

  public ServerFolder$FolderHeaderView(ServerFolder folder, Context context, MailBatch mailBatch, int position, boolean hasChildFolders) {
    super(context);
    this.activity = folder;
    ImageView iconView = new ImageView(context);
    TextView nameView = new TextView(context);
    nameView.setText(mailBatch.getHint());
    // The int -1 is the colour with every bit set, which Android reads as opaque white.
    nameView.setTextColor(-1);
    if (hasChildFolders)
      iconView.setImageResource(R.drawable.gry_root_folder);
    else
      iconView.setImageResource(R.drawable.gry_sub_folder);
    nameView.setTextSize(18.0F);
    // An orientation of 0 is LinearLayout.HORIZONTAL, so the icon sits left of the name.
    setOrientation(0);
    addView(iconView);
    // The name fills the remaining width (-1 is MATCH_PARENT) and wraps its height (-2 is
    // WRAP_CONTENT).
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
    layoutParams.leftMargin = 10;
    addView(nameView, layoutParams);
    setMinimumHeight(50);
    // The id is the folder's index in EmailFolders.folders, which ServerFolder.onKeyUp reads back
    // from the selected row.
    setId(position);
    setTag(mailBatch.getTitle());
    // 19 is Gravity.CENTER_VERTICAL (16) combined with Gravity.LEFT (3).
    setGravity(19);
  }
}
