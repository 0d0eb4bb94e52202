/*
 * Resolves inline images of the message shown in MessageView. doInBackground loads the attachments
 * of the id passed first to execute. onPostExecute rewrites each cid: image reference in htmlBody
 * to the attachment's content URI, and lists attachments that cannot be rewritten through
 * addAttachment. It then moves htmlBody into processedHtml and, when something was rewritten and a
 * WebView exists, reloads the page.
 */
package com.galmeren.email.activity;

import android.os.AsyncTask;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.provider.Attachment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InlineImageTask extends AsyncTask
{
	final MessageView messageView;

    private InlineImageTask(MessageView messageview)
    {
        messageView = messageview;
    }

    InlineImageTask(MessageView messageview, byte byte0)
    {
    	this(messageview);
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // execute must receive at least one Long; only the first is used.
        Long along[] = (Long[])aobj;
        (new StringBuilder(" messageIds[0] ")).append(along[0]);
        Email.noOp();
        return Attachment.loadForMessage(messageView, along[0].longValue());
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Attachment list[] = (Attachment[])obj;
        // A null result leaves htmlBody and processedHtml as they were.
        if(list == null)
            return;

        // Set for every attachment that has a content id and URI, whether or not the pattern
        // actually matched.
        boolean flag = false;
        int i = list.length;
        int j = 0;
        while(j < i)
        {
            Attachment attachment = list[j];

            // Point cid: references in the HTML body at the attachment's content URI
            if (messageView.htmlBody != null && attachment.contentId != null && attachment.contentUri != null) {
                // Matches leading whitespace, src= and "cid" case-insensitively, then a literal
                // content id; e.g. id img1 matches ` SRC="cid:img1"` and the whole match becomes `
                // src="` plus the content URI plus `"`.
                String s = "\\s+(?i)src=\"cid(?-i):" + Pattern.quote(attachment.contentId) + "\"";
                String s1 = " src=\"" + attachment.contentUri + "\"";
                // quoteReplacement keeps any $ or backslash in the URI from being read as group
                // references.
                messageView.htmlBody = messageView.htmlBody.replaceAll(s, Matcher.quoteReplacement(s1));
                flag = true;
            } else
            {
                // Attachments that cannot be inlined are listed with addAttachment instead.
                messageView.addAttachment(attachment);
            }
            j++;
        }


        // htmlBody is consumed here, so a later run of this task finds it null and lists every
        // attachment instead of rewriting.
        messageView.processedHtml = messageView.htmlBody;
        messageView.htmlBody = null;

          if ((flag) && (messageView.webView != null)) {
              // Network loads are enabled only when at least one reference was rewritten.
              messageView.webView.getSettings().setBlockNetworkLoads(false);

              if (messageView.processedHtml != null) {
                messageView.processedHtml = messageView.processedHtml.replace("href=\"www", "href=\"http://www");
              }
              messageView.webView.loadDataWithBaseURL("email://", messageView.processedHtml, "text/html", "utf-8", null);
            }
    }
}
