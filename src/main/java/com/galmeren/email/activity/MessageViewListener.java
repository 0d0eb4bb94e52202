/*
 * Turns messaging callbacks into MessageView updates through its handler. Only onFetchComplete,
 * onLoadComplete and onLoadState act; the other callbacks are empty. The two load callbacks ignore
 * any id other than messageKey. onLoadState shows a loading page at 0. At 100 it hides progress
 * and restarts a loader (AlternateMessageLoadTask for the SACTION launch, MessageLoadTask
 * otherwise). On error it shows an empty page. onLoadComplete drives attachment progress and
 * buttons the same way.
 */
package com.galmeren.email.activity;

import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.MessagingListener;
import com.galmeren.email.mail.CertificateValidationException2;

final class MessageViewListener implements MessagingListener
{
    final MessageView messageView;

    private MessageViewListener(MessageView messageview)
    {
        messageView = messageview;
    }

    MessageViewListener(MessageView messageview, byte byte0)
    {
    	this(messageview);
    }

    @Override
    public final void onDownloadProgress(CertificateValidationException2 exception, long l, long l1, int i)
    {
    }

    @Override
    public final void onFetchComplete(CertificateValidationException2 exception, long l, long l1, int i, int j)
    {
        // The run time is recorded on any error or when the fetch reaches 100, using l1.
        if(exception != null || i == 100)
            Email.recordRunTime(l1);
    }

    @Override
    public final void onLoadComplete(CertificateValidationException2 exception, long l, long l1, int i)
    {
        // l identifies the message; l1 is passed to onAttachmentLoaded and carried in message 19.
        if(l == messageView.messageKey) {
            if(exception == null) {
                switch(i)
                {
	        	// Start: attachment buttons disabled and progress shown until 100 or an error
	        	// arrives.
	        	case 0:
                    messageView.handler.setAttachmentButtonsEnabled(false);
                    messageView.handler.showAttachmentProgress(true);
                    messageView.handler.sendEmptyMessage(10);
                    break;

                case 100:
                    messageView.handler.setAttachmentButtonsEnabled(true);
                    messageView.handler.showAttachmentProgress(false);
                    messageView.onAttachmentLoaded(l1);
                    MessageViewHandler handler = messageView.handler;
                    Message message = Message.obtain(handler, 19);
                    // l1 is autoboxed to a Long for the handler.
                    message.obj = l1;
                    handler.sendMessage(message);
                    break;

                // Values between 0 and 100 are ignored.
                default:
                	break;
                }
            } else {
                // On error the buttons are re-enabled and progress hidden as on success, then code
                // 6 is sent.
                messageView.handler.setAttachmentButtonsEnabled(true);
                messageView.handler.showAttachmentProgress(false);
                messageView.handler.sendEmptyMessage(6);
            }
        }
    }

    @Override
    public final void onLoadState(CertificateValidationException2 exception, long l, int i)
    {
        // l must match messageKey, or the callback is ignored.
        if(l == messageView.messageKey) {
            if(exception == null){
            	switch(i)
                {
                case 0:
                    messageView.handler.showLoadingProgress(true);
                    messageView.handler.loadUrl("file:///android_asset/loading.html");
                    break;

                case 100:
                    // The finished load is recorded and the load state reset before a new loader
                    // reads the message.
                    messageView.onLoadFinished();
                    messageView.handler.showLoadingProgress(false);
                    messageView.resetLoadState();
                    if(messageView.launchAction != null && messageView.launchAction.equalsIgnoreCase("com.android.email.activity.MessageView.SACTION")) {
                    	// The SACTION launch reloads from the search table through the alternate
                    	// loader, stored in alternateLoadTask.
                    	messageView.alternateLoadTask = new AlternateMessageLoadTask(messageView, messageView.messageKey);
                    	messageView.alternateLoadTask.execute(new Void[0]);
                    	break;
                    }else{
                    	messageView.loadTask = new MessageLoadTask(messageView, messageView.messageKey);
                        messageView.loadTask.execute(new Void[0]);
                    }
                    break;
                }
            } else {
                // Errors also end the load, replacing the page with empty.html after sending code
                // 6.
                messageView.onLoadFinished();
                messageView.handler.showLoadingProgress(false);
                messageView.handler.sendEmptyMessage(6);
                messageView.handler.loadUrl("file:///android_asset/empty.html");
            }
        }
    }

    @Override
    public final void onProgress(int i, long l)
    {
    }

    @Override
    public final void onStatus(CertificateValidationException2 exception, long l, int i)
    {
    }
}
