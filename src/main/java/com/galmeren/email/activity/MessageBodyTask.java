package com.galmeren.email.activity;

import android.os.AsyncTask;
import android.util.Log;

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
		// Result order is text, then HTML. The search action reads SyncedBody, otherwise Body.
		String ss[];
    	try {
    	if (MessageView.launchAction != null && MessageView.launchAction.equalsIgnoreCase("com.android.email.activity.MessageView.SACTION")) {
    		String html = SyncedBody.loadHtml(messageView, messageId);
    		String text;
    		if(html == null)
    			text = SyncedBody.loadText(messageView, messageId);
    		else
    			text = null;
                (new StringBuilder()).append(html).append(" body text ").append(text);
                MessageView.access$3400();
    	        ss = (new String[] {
            text, html
        });
    	}else {
    		String html = Body.loadHtml(messageView, messageId);
    		String text;
    		if(html == null)
    			text = Body.loadText(messageView, messageId);
    		else
    			text = null;
    		
            (new StringBuilder()).append(html).append(" body text ").append(text);
            MessageView.access$3400();
	        ss = (new String[] {
    	        text, html
    		});
    	}
    } catch (RuntimeException runtimeexception) {
        // On a runtime failure, message 5 is sent and both parts are null. onPostExecute still
        // passes the nulls on.
        Log.d("Email", (new StringBuilder("Exception while loading message body: ")).append(runtimeexception.toString()).toString());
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
        	MessageView.access$2200(messageView, as[0], as[1]);
        	MessageView.access$4100(messageView);
        }
    }
}
