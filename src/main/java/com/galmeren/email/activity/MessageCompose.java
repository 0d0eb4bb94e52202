/*
 * Fills the To, Cc, Bcc, Subject and body fields either from an existing message (reply, reply
 * all, forward) or from a mailto: URI. It picks the sending account from the intent, the source
 * message or the default account, in that order. On Send, the field values are handed to
 * Controller.sendMessage on a background task. The screen closes on success and stays open with an
 * error toast on failure.
 */
package com.galmeren.email.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.email.Controller;
import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.provider.Body;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.Message2;

/**
 * Writes and sends a message from an IMAP/POP account over its SMTP server: new, reply, reply
 * all, forward, or from a mailto: link. The account's signature is added below the text.
 */
public class MessageCompose extends Activity implements View.OnClickListener {
    private static final String EXTRA_ACCOUNT_ID = "com.galmeren.email.MessageCompose.accountId";
    private static final String EXTRA_MESSAGE_ID = "com.galmeren.email.MessageCompose.messageId";
    private static final String ACTION_REPLY = "com.galmeren.email.intent.action.REPLY";
    private static final String ACTION_REPLY_ALL = "com.galmeren.email.intent.action.REPLY_ALL";
    private static final String ACTION_FORWARD = "com.galmeren.email.intent.action.FORWARD";

    private long mAccountId = -1L;
    private EditText mToView;
    private EditText mCcView;
    private EditText mBccView;
    private EditText mSubjectView;
    private EditText mBodyView;

    /**
     * Starts an empty compose screen for the account; onCreate falls back to the default account
     * when the id is -1.
     */
    public static void actionCompose(Context context, long accountId) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }

    /**
     * Passes only the message id; the account is then taken from that message's accountKey.
     */
    public static void actionReply(Context context, long messageId, boolean replyAll) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(replyAll ? ACTION_REPLY_ALL : ACTION_REPLY);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    public static void actionForward(Context context, long messageId) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(ACTION_FORWARD);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    /**
     * Opens the composer for a mailto: link, sent from the account. Returns true when it opened.
     */
    public static boolean composeFromMailto(Context context, String uri, long accountId) {
        Intent intent = new Intent(context, MessageCompose.class);
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uri));
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
        // Returns true without checking anything, because the activity is started unconditionally.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_message_compose);
        // The licence check runs on its own thread, so the form is built at the same time.
        LicenseCheck.start(this);
        mToView = (EditText) findViewById(R.id.email_compose_to);
        mCcView = (EditText) findViewById(R.id.email_compose_cc);
        mBccView = (EditText) findViewById(R.id.email_compose_bcc);
        mSubjectView = (EditText) findViewById(R.id.email_compose_subject);
        mBodyView = (EditText) findViewById(R.id.email_compose_body);
        findViewById(R.id.email_compose_send).setOnClickListener(this);

        Intent intent = getIntent();
        mAccountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1L);
        String action = intent.getAction();
        long messageId = intent.getLongExtra(EXTRA_MESSAGE_ID, -1L);
        // A message id takes precedence: a mailto: URI is read only when no message id was passed.
        if (messageId != -1L) {
            initFromMessage(action, messageId);
        } else if (intent.getData() != null && "mailto".equalsIgnoreCase(intent.getData().getScheme())) {
            initFromMailto(intent.getData());
        }
        // Still -1 here only when neither the extra nor the source message supplied an account.
        if (mAccountId == -1L) {
            mAccountId = findDefaultAccount();
        }
        EmailContent.Account account = EmailContent.Account.loadById(this, mAccountId);
        if (account == null) {
            Toast.makeText(this, "Set up an e-mail account first.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The signature is added only when no message was quoted, so new and mailto drafts get it;
        // it is appended after any mailto body.
        if (messageId == -1L && account.signature != null && account.signature.length() > 0) {
            mBodyView.append("\n\n-- \n" + account.signature);
        }
    }

    /**
     * Sorts by isDefault descending, so the default account comes first; any other account is used
     * when none is marked default, and -1 is returned when there are none.
     */
    private long findDefaultAccount() {
        android.database.Cursor cursor = getContentResolver().query(EmailContent.Account.CONTENT_URI,
                EmailContent.ID_PROJECTION, null, null, "isDefault DESC");
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }

    private void initFromMailto(Uri uri) {
        String address = uri.getEncodedSchemeSpecificPart();
        int query = address.indexOf('?');
        String params = null;
        if (query >= 0) {
            params = address.substring(query + 1);
            address = address.substring(0, query);
        }
        mToView.setText(Uri.decode(address));
        if (params != null) {
            for (String param : params.split("&")) {
                // A limit of 2 keeps any further '=' inside the value. A parameter with no '='
                // yields "", unknown keys are ignored, and a repeated key overwrites the earlier
                // one.
                String[] pair = param.split("=", 2);
                String value = pair.length > 1 ? Uri.decode(pair[1]) : "";
                if (pair[0].equalsIgnoreCase("subject")) {
                    mSubjectView.setText(value);
                } else if (pair[0].equalsIgnoreCase("body")) {
                    mBodyView.setText(value);
                } else if (pair[0].equalsIgnoreCase("cc")) {
                    mCcView.setText(value);
                } else if (pair[0].equalsIgnoreCase("bcc")) {
                    mBccView.setText(value);
                }
            }
        }
    }

    private void initFromMessage(String action, long messageId) {
        // An unknown message id leaves every field empty and the account unchanged.
        Message2 source = Message2.loadMessage(this, messageId);
        if (source == null) {
            return;
        }
        if (mAccountId == -1L) {
            mAccountId = source.accountKey;
        }
        String subject = source.subject == null ? "" : source.subject;
        // The plain-text part is preferred. Otherwise HTML is reduced to plain text, and with
        // neither part the quoted text is "".
        String text = Body.getTextContent(this, messageId);
        if (text == null) {
            String html = Body.getHtmlContent(this, messageId);
            text = html == null ? "" : android.text.Html.fromHtml(html).toString();
        }
        if (ACTION_FORWARD.equals(action)) {
            // The prefix test ignores case, so "FWD: x" is kept as is while "x" becomes "Fwd: x".
            mSubjectView.setText(subject.toLowerCase().startsWith("fwd:") ? subject : "Fwd: " + subject);
            mBodyView.setText("\n\n-------- Original message --------\nFrom: " + source.fromList
                    + "\nTo: " + source.toList + "\nSubject: " + subject + "\n\n" + text);
        } else {
            mSubjectView.setText(subject.toLowerCase().startsWith("re:") ? subject : "Re: " + subject);
            // A Reply-To list, when present, takes the place of the sender.
            mToView.setText(source.replyToList != null ? source.replyToList : source.fromList);
            if (ACTION_REPLY_ALL.equals(action)) {
                StringBuilder cc = new StringBuilder();
                // Joins the original To and Cc lists with ", ", skipping null or empty ones; for
                // To "a@x" and Cc "b@y" it gives "a@x, b@y".
                for (String list : new String[] {source.toList, source.ccList}) {
                    if (list != null && list.length() > 0) {
                        cc.append(cc.length() > 0 ? ", " : "").append(list);
                    }
                }
                mCcView.setText(cc.toString());
            }
            // Prefixes every line of the original with "> ": "hi\nbye" becomes "> hi\n> bye".
            mBodyView.setText("\n\n" + source.fromList + " wrote:\n> " + text.replace("\n", "\n> "));
        }
        // Places the caret at the start, above the quoted text.
        mBodyView.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        final String to = mToView.getText().toString().trim();
        // Only To is required; a value of nothing but spaces counts as empty after trimming.
        if (to.length() == 0) {
            mToView.setError("Add at least one recipient");
            return;
        }
        // All fields are read here on the UI thread, because the background task must not touch
        // the views.
        final String cc = mCcView.getText().toString();
        final String bcc = mBccView.getText().toString();
        final String subject = mSubjectView.getText().toString();
        final String body = mBodyView.getText().toString();
        // Disabling Send stops a second tap from sending the message twice; onPostExecute enables
        // it again only on failure.
        v.setEnabled(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    Controller.getInstance(MessageCompose.this).sendMessage(mAccountId, to, cc, bcc, subject, body);
                    return null;
                } catch (CertificateValidationException2 e) {
                    // Only CertificateValidationException2 is turned into a message, with "Sending
                    // failed" used when it has no text of its own.
                    return e.getMessage() == null ? "Sending failed" : e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    Toast.makeText(MessageCompose.this, "Message sent", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Enables Send again so the user can correct the fields and retry.
                    findViewById(R.id.email_compose_send).setEnabled(true);
                    Toast.makeText(MessageCompose.this, error, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
