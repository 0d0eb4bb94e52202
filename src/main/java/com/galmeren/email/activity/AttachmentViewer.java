/*
 * Opens a saved attachment file through the media scanner. The constructor connects,
 * onMediaScannerConnected asks for a scan of the file with its MIME type, and onScanCompleted
 * views the resulting content URI with a VIEW intent. Each path through onScanCompleted
 * disconnects and drops the context and callback.
 */
package com.galmeren.email.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galmeren.eas.mobile.ui.activity.Email;

import java.io.File;

final class AttachmentViewer
    implements android.media.MediaScannerConnection.MediaScannerConnectionClient
{
    private Context context;
    private MediaScannerConnection connection;
    private File file;
    private final String mimeType;
    private MessageViewHandler callback;

    public AttachmentViewer(Context context1, File file1, String s, MessageViewHandler handler)
    {
        context = context1;
        file = file1;
        mimeType = s;
        callback = handler;
        // Connecting here starts the chain; the scan can only be requested once
        // onMediaScannerConnected is called back.
        connection = new MediaScannerConnection(context1, this);
        connection.connect();
    }

    @Override
    public final void onMediaScannerConnected()
    {
        connection.scanFile(file.getAbsolutePath(), mimeType);
    }

    @Override
    public final void onScanCompleted(String s, Uri uri)
    {
        try
        {
            (new StringBuilder(" uri ")).append(uri);
            Email.noOp();
            // A null URI means the scan produced no entry, so nothing is opened, but the finally
            // block still disconnects.
            if(uri != null)
                try
                {
                    (new StringBuilder(" uri ")).append(uri.toString());
                    Email.noOp();
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(uri);
                    // The MIME type is attached only when non-empty; otherwise the intent carries
                    // the URI alone and the receiving app must infer the type.
                    if(mimeType != null && mimeType.length() > 0)
                        intent.setDataAndType(uri, mimeType);
                    else
                        intent.setData(uri);
                    context.startActivity(intent);
                }
                catch(ActivityNotFoundException activitynotfoundexception)
                {
                    // No installed activity can view the file, so the handler is sent code 12
                    // instead.
                    callback.sendEmptyMessage(12);
                }
        }
        finally
        {
            // The viewer is single-use: after this, context and callback are null, so a later
            // callback could not start an activity or message the handler.
            connection.disconnect();
            context = null;
            callback = null;
        }
    }
}
