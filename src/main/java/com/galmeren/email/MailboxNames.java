package com.galmeren.email;

import android.content.Context;

import com.galmeren.eas.mobile.ui.activity.R;

/**
 * Display names of the special mailboxes, by mailbox type.
 */
public class MailboxNames {
    private static MailboxNames sInstance;
    private final Context mContext;

    private MailboxNames(Context context) {
        mContext = context;
    }

    public static synchronized MailboxNames getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MailboxNames(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /**
     * Returns the display name for the type, or null when the type has none of its own.
     */
    public String getDisplayName(int type) {
        switch (type) {
        case 0:
            return mContext.getString(R.string.account_folder_list_summary_inbox);
        case 3:
            return mContext.getString(R.string.account_folder_list_summary_drafts);
        case 4:
            return mContext.getString(R.string.account_folder_list_summary_outbox);
        default:
            return null;
        }
    }
}
