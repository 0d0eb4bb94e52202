package com.galmeren.email.activity;

/**
 * Runnable that reloads MessageView's content and catches any Exception, so a failed reload does
 * not propagate to the posting thread.
 */
final class MessageViewUpdater implements Runnable
{
	final MessageView messageView;

    MessageViewUpdater(MessageView messageview)
    {
        messageView = messageview;
    }

    @Override
    public final void run()
    {
        try
        {
        	messageView.reloadContent();
        }
        catch(Exception exception) { }
    }
}
