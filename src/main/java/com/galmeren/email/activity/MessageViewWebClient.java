package com.galmeren.email.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Decides how links tapped in the message WebView are opened. Links starting with mailto:, in any
 * case, go to MessageCompose.composeFromMailto with the view's account, and its result is
 * returned. Other URLs are sent in a BROWSABLE VIEW intent tagged with this app's package as the
 * browser application id.
 */
final class MessageViewWebClient extends WebViewClient
{
    final MessageView messageView;

    private MessageViewWebClient(MessageView messageview)
    {
        messageView = messageview;
    }

    MessageViewWebClient(MessageView messageview, byte byte0)
    {
        messageView = messageview;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        if(s != null && s.toLowerCase().startsWith("mailto:"))
        {
            // The returned boolean tells WebView whether the link was handled.
            return MessageCompose.composeFromMailto(messageView, s, messageView.accountId);
        } else
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(s));
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.putExtra("com.android.browser.application_id", messageView.getPackageName());
            intent.setFlags(0x80000);
            try
            {
            	messageView.startActivity(intent);
                return true;
            }
            catch(ActivityNotFoundException activitynotfoundexception)
            {
                // Returning false leaves WebView to load the URL itself when no activity can open
                // it.
                return false;
            }
        }
    }
}
