/*
 * Lists the server folders from the static EmailFolders.folders, then four fixed local folders,
 * and draws each row as a new EmailFolders$DrawFoldersList. getView caches each built view by row,
 * and getItem reads only that cache, returning null for rows not yet drawn.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public final class FoldersAdapter extends BaseAdapter {
	final EmailFolders folders;
	private ArrayList items;

	public FoldersAdapter(EmailFolders aThis) {
		this.items = new ArrayList();
		this.folders = aThis;
	}

	public final int getCount() {
        // The four rows for Drafts, Outbox, Deleted Items and Archives are counted even when no
        // server folders are loaded.
        int i = 4;
        if(EmailFolders.folders != null) {
            i += EmailFolders.folders.length;
        }
        return i;
    }

    public final Object getItem(int position) {
    	return position < items.size() ? items.get(position) : null;
    }

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view;
		int row = position;
        if (EmailFolders.folders != null && position < EmailFolders.folders.length)
        {
            // A server folder whose label is exactly "0" is drawn with false as the boolean
            // argument; any other label gets true.
            if (EmailFolders.folders[position].getLabel().equals("0"))
            {
                boolean c =  false;
                view = new EmailFolders$DrawFoldersList(folders, folders, EmailFolders.folders[position], position,
                        c, null);
            } else
            {
                boolean c =  true;
                view = new EmailFolders$DrawFoldersList(folders, folders, EmailFolders.folders[position], position,
                        c, null);
            }
        } else
        {
            // Local folders follow the server folders
            String label = "Local - Drafts";
            // Rebases the position past the server folders. With 5 server folders, position 6
            // becomes 1 and gets "Local - Outbox", while any rebased value of 3 or more gives
            // Archives.
            if (EmailFolders.folders != null)
                position -= EmailFolders.folders.length;
            if (position == 0)
                label = "Local - Drafts";
            else
            if (position == 1)
                label = "Local - Outbox";
            else
            if (position == 2)
                label = "Local - Deleted Items";
            else
                label = "Local - Archives";
            view = new EmailFolders$DrawFoldersList(folders, folders, null, position, false, label);
        }
        while (items.size() <= row)
            items.add(null);
        // The view is stored at the original row, because position was rebased for local folders.
        items.set(row, view);
        return view;
	}

}
