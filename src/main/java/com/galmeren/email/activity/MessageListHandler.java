/*
 * Runs MessageList UI updates on the handler's thread. showHeaderText and setProgressVisible post
 * messages that handleMessage dispatches. Code 1 toggles progress indicators, code 2 restarts the
 * AccountCheckTask, code 3 shows or hides the summary header with an animation, and code 4
 * refreshes the list adapter.
 */
package com.galmeren.email.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import com.galmeren.eas.mobile.ui.activity.R;

final class MessageListHandler extends Handler
{
    final MessageList messageList;

    MessageListHandler(MessageList messagelist)
    {
        messageList = messagelist;
    }

    public final void showHeaderText(String s)
    {
        // Message.obtain takes a message from the shared pool instead of allocating one.
        Message message = Message.obtain();
        message.what = 3;
        message.obj = s;
        sendMessage(message);
    }

    public final void setProgressVisible(boolean flag)
    {
        Message message = Message.obtain();
        message.what = 1;
        // The boolean travels in arg1 as 1 or 0 and is decoded in case 1.
        message.arg1 = flag ? 1 : 0;
        sendMessage(message);
    }

    @Override
    public final void handleMessage(Message message)
    {
        boolean flag;
        switch(message.what)
        {
        case 1: // '\001'
            flag = message.arg1 != 0;
            // 0 and 8 are View.VISIBLE and View.GONE.
            if(flag)
                messageList.progressIcon.setVisibility(0);
            else
                messageList.progressIcon.setVisibility(8);
            if(messageList.listProgress != null)
                messageList.listProgress.setVisibility(flag ? 0 : 8);
            messageList.onProgressChanged(flag);
            return;

        case 2: // '\002'
            // An unfinished check is cancelled with interruption, so only the task started for the
            // latest request stays in accountCheckTask.
            if(messageList.accountCheckTask != null && messageList.accountCheckTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                messageList.accountCheckTask.cancel(true);
                messageList.accountCheckTask = null;
            }
            // obj must be a Long, or the cast throws ClassCastException; arg1 is passed through
            // unchanged.
            Long long1 = (Long)message.obj;
            int i = message.arg1;
            messageList.accountCheckTask = new AccountCheckTask(messageList, long1.longValue(), i, false);
            messageList.accountCheckTask.execute(new Void[0]);
            return;

        case 3: // '\003'
            String s = (String)message.obj;
            flag = messageList.summaryView.getVisibility() == 0;
            // The animation plays only on a real change: text on a hidden header shows it, null on
            // a visible header hides it, and other cases just update or ignore.
            if(s != null)
            {
                messageList.summaryView.setText(s);
                if(!flag)
                {
                    messageList.summaryView.setVisibility(0);
                    messageList.summaryView.startAnimation(AnimationUtils.loadAnimation(messageList, R.anim.header_appear));
                }
            } else
            if(flag)
            {
                messageList.summaryView.setVisibility(8);
                messageList.summaryView.startAnimation(AnimationUtils.loadAnimation(messageList, R.anim.header_disappear));
            }
            return;

        case 4: // '\004'
            messageList.listAdapter.refresh();
            // The empty state is recomputed only while the list container is visible.
            if(messageList.listContainer.getVisibility() == 0)
                messageList.updateEmptyState();
            return;

        default:
            // Unknown codes go to Handler's default handling.
            super.handleMessage(message);
            return;
        }
    }
}
