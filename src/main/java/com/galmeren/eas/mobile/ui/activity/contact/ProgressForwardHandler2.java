/*
 * Handler that forwards the what code of each message to ProgressView's UI handler, except while
 * EASSync reports a restore in progress.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler2 extends Handler
{
    final SearchGAL search;
    
    ProgressForwardHandler2(final SearchGAL searchgal)
    {
        super();
        this.search = searchgal;
    }
    
    public final void handleMessage(final Message msg)
    {
        // Only msg.what is passed on; the message's data bundle is dropped.
        if (!EASSync.flgRestoring)
        	ProgressView.uiHandler.sendEmptyMessage(msg.what);
    }
}
