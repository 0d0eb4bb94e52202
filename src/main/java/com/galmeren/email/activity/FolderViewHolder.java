/*
 * Plain holder for one folder row's views and values: an icon, two buttons, id, title, summary and
 * sort key.
 */
package com.galmeren.email.activity;

import android.widget.Button;
import android.widget.ImageView;

final class FolderViewHolder
{
    public ImageView icon;
    public long folderId;
    public String title;
    public String summary;
    public Button primaryButton;
    public Button secondaryButton;
    public long sortKey;

    private FolderViewHolder()
    {
    }

    /**
     * Package-visible route to the private constructor; the byte argument plays no part in
     * construction.
     */
    FolderViewHolder(byte byte0)
    {
    	this();
    }
}
