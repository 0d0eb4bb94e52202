package com.galmeren.email.mail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.provider.Attachment;
import com.galmeren.email.provider.Body;
import com.galmeren.email.provider.Message2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.net.ssl.SSLException;

/**
 * An incoming mail server (IMAP or POP3) named by a store URI such as
 * imap+ssl+://user:password@imap.example.com:993. The protocol work is done by JavaMail.
 */
public class Store {
    private static final HashMap<String, Store> sStores = new HashMap<String, Store>();
    /** The newest messages fetched from the server in one sync. */
    private static final int SYNC_LIMIT = 25;

    private final Context mContext;
    private final String mProtocol;
    private final String mHost;
    private final int mPort;
    private final String mUser;
    private final String mPassword;
    private final Session mSession;
    private Thread mIdleThread;
    private javax.mail.Store mIdleStore;

    private Store(String uriString, Context context) throws MessagingException {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new MessagingException("Invalid store URI", e);
        }
        String scheme = uri.getScheme();
        boolean ssl = scheme.contains("+ssl");
        if (scheme.startsWith("imap")) {
            mProtocol = ssl ? "imaps" : "imap";
        } else if (scheme.startsWith("pop")) {
            mProtocol = ssl ? "pop3s" : "pop3";
        } else {
            throw new MessagingException("Unsupported protocol " + scheme);
        }
        mContext = context;
        mHost = uri.getHost();
        mPort = uri.getPort();
        String[] userInfo = splitUserInfo(uri.getUserInfo());
        mUser = userInfo[0];
        mPassword = userInfo[1];
        Properties props = new Properties();
        props.put("mail." + mProtocol + ".connectiontimeout", "30000");
        props.put("mail." + mProtocol + ".timeout", "60000");
        mSession = Session.getInstance(props);
        // The protocol exchange is logged when the mail preferences turn debugging on
        mSession.setDebug(Email.DEBUG);
    }

    static String[] splitUserInfo(String userInfo) {
        if (userInfo == null) {
            return new String[] {"", ""};
        }
        int i = userInfo.indexOf(':');
        if (i < 0) {
            return new String[] {userInfo, ""};
        }
        return new String[] {userInfo.substring(0, i), userInfo.substring(i + 1)};
    }

    /**
     * Returns the one Store for this URI, made on first use.
     */
    public static synchronized Store getInstance(String uri, Context context, Object listener)
            throws MessagingException {
        Store store = sStores.get(uri);
        if (store == null) {
            store = new Store(uri, context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
            sStores.put(uri, store);
        }
        return store;
    }

    public static synchronized void removeInstance(String uri) {
        Store store = sStores.remove(uri);
        if (store != null) {
            store.stopIdle();
        }
    }

    boolean isImap() {
        return mProtocol.startsWith("imap");
    }

    javax.mail.Store connect() throws MessagingException {
        try {
            javax.mail.Store store = mSession.getStore(mProtocol);
            store.connect(mHost, mPort, mUser, mPassword);
            return store;
        } catch (javax.mail.MessagingException e) {
            throw translate(e);
        }
    }

    static MessagingException translate(javax.mail.MessagingException e) {
        if (e instanceof AuthenticationFailedException) {
            return new AuthenticationException(e.getMessage());
        }
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SSLException) {
                return new CertificateValidationException(t.getMessage(), e);
            }
        }
        return new MessagingException(e.getMessage(), e);
    }

    static void closeQuietly(javax.mail.Service service) {
        try {
            if (service != null) {
                service.close();
            }
        } catch (javax.mail.MessagingException e) {
            // already gone
        }
    }

    /**
     * Logs in and opens the Inbox, as a test of the settings.
     */
    public void checkSettings() throws MessagingException {
        javax.mail.Store store = connect();
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            inbox.close(false);
        } catch (javax.mail.MessagingException e) {
            throw translate(e);
        } finally {
            closeQuietly(store);
        }
    }

    /**
     * Stops this account's IDLE connection; the account's mail is dropped from the provider by
     * the caller.
     */
    public void delete() {
        stopIdle();
    }

    /**
     * Starts IMAP IDLE on the Inbox of the account. Each time the server reports a change the mail
     * service is asked to check the account's mail. POP3 has no IDLE.
     */
    public synchronized void sendIDle(final long accountId) throws MessagingException {
        if (!isImap()) {
            throw new MessagingException("IDLE needs IMAP");
        }
        if (mIdleThread != null && mIdleThread.isAlive()) {
            return;
        }
        final javax.mail.Store store = connect();
        mIdleStore = store;
        mIdleThread = new Thread("IMAP IDLE " + accountId) {
            @Override
            public void run() {
                try {
                    Folder inbox = store.getFolder("INBOX");
                    inbox.open(Folder.READ_ONLY);
                    while (!isInterrupted() && inbox.isOpen()) {
                        ((com.sun.mail.imap.IMAPFolder) inbox).idle(true);
                        if (isInterrupted()) {
                            break;
                        }
                        Intent intent = new Intent("com.galmeren.email.intent.action.MAIL_SERVICE_WAKEUP");
                        intent.setClassName(mContext, "com.galmeren.email.service.MailService");
                        intent.putExtra("com.galmeren.email.intent.extra.ACCOUNT", accountId);
                        mContext.startService(intent);
                    }
                } catch (javax.mail.MessagingException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(store);
                }
            }
        };
        mIdleThread.setDaemon(true);
        mIdleThread.start();
    }

    synchronized void stopIdle() {
        if (mIdleThread != null) {
            mIdleThread.interrupt();
            closeQuietly(mIdleStore);
            mIdleThread = null;
            mIdleStore = null;
        }
    }

    /**
     * Fetches the newest messages of the server Inbox that the local Inbox does not hold yet and
     * drops local ones the server no longer has. lookback is the account's sync window (0 all,
     * 1 one day, 2 three days, 3 one week, 4 two weeks, 5 one month): older messages are not
     * fetched. Returns the number of new messages.
     */
    public int synchronize(long accountId, long mailboxId, int lookback) throws MessagingException {
        long[] windowDays = new long[] {0, 1, 3, 7, 14, 31};
        long days = lookback > 0 && lookback < windowDays.length ? windowDays[lookback] : 0;
        long cutoff = days == 0 ? 0 : System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L;
        javax.mail.Store store = connect();
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            try {
                Message[] messages = inbox.getMessages();
                // One round trip for all the ids, and the dates of the newest messages
                javax.mail.FetchProfile profile = new javax.mail.FetchProfile();
                profile.add(UIDFolder.FetchProfileItem.UID);
                inbox.fetch(messages, profile);
                profile = new javax.mail.FetchProfile();
                profile.add(javax.mail.FetchProfile.Item.ENVELOPE);
                inbox.fetch(java.util.Arrays.copyOfRange(messages,
                        Math.max(0, messages.length - SYNC_LIMIT), messages.length), profile);
                HashMap<String, Long> local = loadServerIds(Message2.messageUri, mailboxId);
                java.util.Set<String> deleted = loadServerIds(Message2.deletedMessageUri, mailboxId).keySet();
                HashSet<String> remote = new HashSet<String>();
                int start = Math.max(0, messages.length - SYNC_LIMIT);
                int added = 0;
                for (int i = messages.length - 1; i >= 0; i--) {
                    String uid = getUid(inbox, messages[i]);
                    remote.add(uid);
                    if (i < start || local.containsKey(uid) || deleted.contains(uid)) {
                        continue;
                    }
                    java.util.Date date = messages[i].getSentDate();
                    if (cutoff != 0 && date != null && date.getTime() < cutoff) {
                        continue;
                    }
                    saveMessage(messages[i], uid, accountId, mailboxId);
                    added++;
                }
                for (String uid : local.keySet()) {
                    if (!remote.contains(uid)) {
                        deleteLocalMessage(mContext, local.get(uid).longValue());
                    }
                }
                return added;
            } finally {
                inbox.close(false);
            }
        } catch (javax.mail.MessagingException e) {
            throw translate(e);
        } catch (IOException e) {
            throw new MessagingException(e.getMessage(), e);
        } finally {
            closeQuietly(store);
        }
    }

    private HashMap<String, Long> loadServerIds(Uri table, long mailboxId) {
        HashMap<String, Long> ids = new HashMap<String, Long>();
        Cursor c = mContext.getContentResolver().query(table, Message2.syncIdProjection,
                "mailboxKey=?", new String[] {Long.toString(mailboxId)}, null);
        try {
            while (c.moveToNext()) {
                ids.put(c.getString(1), Long.valueOf(c.getLong(0)));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Removes a message with its body and attachment rows.
     */
    public static void deleteLocalMessage(Context context, long messageId) {
        ContentResolver resolver = context.getContentResolver();
        String[] args = new String[] {Long.toString(messageId)};
        resolver.delete(Body.BODY_URI, "messageKey=?", args);
        resolver.delete(Attachment.CONTENT_URI, "messageKey=?", args);
        resolver.delete(ContentUris.withAppendedId(Message2.messageUri, messageId), null, null);
    }

    /**
     * Deletes the message with this server id from the server Inbox.
     */
    public void deleteMessage(String uid) throws MessagingException {
        javax.mail.Store store = connect();
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_WRITE);
            Message message = null;
            if (inbox instanceof UIDFolder) {
                message = ((UIDFolder) inbox).getMessageByUID(Long.parseLong(uid));
            } else {
                for (Message m : inbox.getMessages()) {
                    if (uid.equals(getUid(inbox, m))) {
                        message = m;
                        break;
                    }
                }
            }
            if (message != null) {
                message.setFlag(Flags.Flag.DELETED, true);
            }
            inbox.close(true);
        } catch (javax.mail.MessagingException e) {
            throw translate(e);
        } finally {
            closeQuietly(store);
        }
    }

    private static String getUid(Folder folder, Message message) throws javax.mail.MessagingException {
        if (folder instanceof UIDFolder) {
            return Long.toString(((UIDFolder) folder).getUID(message));
        }
        if (folder instanceof com.sun.mail.pop3.POP3Folder) {
            return ((com.sun.mail.pop3.POP3Folder) folder).getUID(message);
        }
        return Integer.toString(message.getMessageNumber());
    }

    private void saveMessage(Message m, String uid, long accountId, long mailboxId)
            throws javax.mail.MessagingException, IOException {
        Message2 message = new Message2();
        Address[] from = m.getFrom();
        message.fromList = addresses(from);
        message.displayName = from != null && from.length > 0
                ? ((from[0] instanceof InternetAddress && ((InternetAddress) from[0]).getPersonal() != null)
                        ? ((InternetAddress) from[0]).getPersonal() : from[0].toString())
                : null;
        message.toList = addresses(m.getRecipients(Message.RecipientType.TO));
        message.ccList = addresses(m.getRecipients(Message.RecipientType.CC));
        message.bccList = addresses(m.getRecipients(Message.RecipientType.BCC));
        message.replyToList = addresses(m.getReplyTo());
        message.subject = m.getSubject();
        java.util.Date date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
        message.timeStamp = date != null ? date.getTime() : System.currentTimeMillis();
        message.syncServerTimeStamp = message.timeStamp;
        message.flagRead = m.isSet(Flags.Flag.SEEN);
        message.flagFavorite = m.isSet(Flags.Flag.FLAGGED);
        message.flagLoaded = 1;
        message.syncServerId = uid;
        String[] ids = m.getHeader("Message-ID");
        message.messageId = ids != null && ids.length > 0 ? ids[0] : null;
        message.mailboxKey = mailboxId;
        message.accountKey = accountId;
        message.attachments = new ArrayList<Attachment>();
        String[] text = new String[2];
        collectParts(m, text, message.attachments, accountId);
        message.textContent = text[0];
        message.htmlContent = text[1];
        message.flagAttachment = !message.attachments.isEmpty();
        message.save(mContext);
    }

    private static String addresses(Address[] list) {
        return list == null || list.length == 0 ? null : InternetAddress.toString(list);
    }

    private void collectParts(Part part, String[] text, ArrayList attachments, long accountId)
            throws javax.mail.MessagingException, IOException {
        String disposition = part.getDisposition();
        String fileName = part.getFileName();
        String[] cid = part.getHeader("Content-ID");
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), text, attachments, accountId);
            }
        } else if (fileName == null && cid == null && !Part.ATTACHMENT.equalsIgnoreCase(disposition)
                && part.isMimeType("text/plain") && text[0] == null) {
            text[0] = String.valueOf(part.getContent());
        } else if (fileName == null && cid == null && !Part.ATTACHMENT.equalsIgnoreCase(disposition)
                && part.isMimeType("text/html") && text[1] == null) {
            text[1] = String.valueOf(part.getContent());
        } else if (part.isMimeType("message/rfc822") && fileName == null) {
            collectParts((Part) part.getContent(), text, attachments, accountId);
        } else {
            Attachment attachment = new Attachment();
            attachment.fileName = fileName != null ? fileName : "attachment";
            String type = part.getContentType();
            attachment.mimeType = type != null ? type.split(";")[0].trim().toLowerCase() : "application/octet-stream";
            if (cid != null && cid.length > 0) {
                attachment.contentId = cid[0].replaceAll("^<|>$", "");
            }
            attachment.accountKey = accountId;
            File dir = mContext.getExternalFilesDir("attachments");
            if (dir == null) {
                dir = new File(mContext.getFilesDir(), "attachments");
            }
            dir.mkdirs();
            File file = File.createTempFile("att", "-" + attachment.fileName.replaceAll("[^A-Za-z0-9._-]", "_"), dir);
            InputStream in = part.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    attachment.size += n;
                }
            } finally {
                out.close();
                in.close();
            }
            attachment.contentUri = Uri.fromFile(file).toString();
            attachments.add(attachment);
        }
    }
}
