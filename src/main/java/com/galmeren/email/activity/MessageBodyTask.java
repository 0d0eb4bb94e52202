/*
 * Loads the body of one message in the background and returns it as {text, html}. When
 * launchAction is the SACTION string it reads from SyncedBody, otherwise from Body. Plain text is
 * fetched only when there is no HTML. A RuntimeException sends code 5 to the handler and yields
 * {null, null}. onPostExecute passes the pair to reloadUiFromBody before starting the inline-image
 * task.
 */
package com.galmeren.email.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.provider.Body;
import com.galmeren.email.provider.SyncedBody;

final class MessageBodyTask extends AsyncTask
{
	private long messageId;
    final MessageView messageView;

    public MessageBodyTask(MessageView messageview, long l)
    {
        messageView = messageview;
        messageId = l;
    }

    /**
     * Returns the plain text and the HTML body; the text is only loaded when
     * there is no HTML.
     */
    private String[] loadBody()
    {
		String ss[];
    	try {
    	// Both branches have the same shape and differ only in the source they read from.
    	if (messageView.launchAction != null && messageView.launchAction.equalsIgnoreCase("com.android.email.activity.MessageView.SACTION")) {
    		String html = SyncedBody.getHtmlContent(messageView, messageId);
    		String text;
    		// Because text is read only when html is null, at most one of the two entries is
    		// non-null.
    		if(html == null)
    			text = SyncedBody.getTextContent(messageView, messageId);
    		else
    			text = null;
                (new StringBuilder()).append(html).append(" body text ").append(text);
                Email.noOp();
    	        ss = (new String[] {
            text, html
        });
    	}else {
    		String html = Body.getHtmlContent(messageView, messageId);
    		String text;
    		if(html == null)
    			text = Body.getTextContent(messageView, messageId);
    		else
    			text = null;
    		
            (new StringBuilder()).append(html).append(" body text ").append(text);
            Email.noOp();
	        ss = (new String[] {
    	        text, html
    		});
    	}
    } catch (RuntimeException runtimeexception) {
        // Logged under the tag "Email" with the exception's toString, without a stack trace.
        Log.d("Email", (new StringBuilder("Exception while loading message body: ")).append(runtimeexception.toString()).toString());
        // The handler gets code 5, and the {null, null} pair still reaches onPostExecute, so
        // reloadUiFromBody is called with two nulls.
        messageView.handler.sendEmptyMessage(5);
        ss = (new String[] {
            null, null
        });
      }
      return ss;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return loadBody();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        String as[] = (String[])obj;
        if(as != null)
        {
        	// Index 0 is the plain text and index 1 the HTML, matching the order built in
        	// loadBody.
        	messageView.reloadUiFromBody(as[0], as[1]);
        	messageView.startInlineImageTask();
        }
    }
}
