package com.galmeren.email.mail;

import android.content.Context;

import com.galmeren.eas.mobile.ui.activity.Email;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * An outgoing SMTP server named by a sender URI such as
 * smtp+ssl+://user:password@smtp.example.com:465. The protocol work is done by JavaMail.
 */
public class Sender {
    private final String mHost;
    private final int mPort;
    private final String mUser;
    private final String mPassword;
    private final Session mSession;
    private final String mProtocol;
    private Transport mTransport;

    private Sender(String uriString) throws MessagingException {
        URI uri;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            throw new MessagingException("Invalid sender URI", e);
        }
        if (!uri.getScheme().startsWith("smtp")) {
            throw new MessagingException("Unsupported protocol " + uri.getScheme());
        }
        mProtocol = uri.getScheme().contains("+ssl") ? "smtps" : "smtp";
        mHost = uri.getHost();
        mPort = uri.getPort();
        String[] userInfo = Store.splitUserInfo(uri.getUserInfo());
        mUser = userInfo[0];
        mPassword = userInfo[1];
        Properties props = new Properties();
        props.put("mail." + mProtocol + ".auth", Boolean.toString(mUser.length() > 0));
        props.put("mail." + mProtocol + ".connectiontimeout", "30000");
        props.put("mail." + mProtocol + ".timeout", "60000");
        // Plain SMTP upgrades to TLS when the server offers it
        props.put("mail.smtp.starttls.enable", "true");
        mSession = Session.getInstance(props);
        // The protocol exchange is logged when the mail preferences turn debugging on
        mSession.setDebug(Email.DEBUG);
    }

    public static Sender getInstance(Context context, String uri) throws MessagingException {
        return new Sender(uri);
    }

    /**
     * Connects and logs in to the server.
     */
    public void open() throws MessagingException {
        close();
        try {
            Transport transport = mSession.getTransport(mProtocol);
            if (mUser.length() > 0) {
                transport.connect(mHost, mPort, mUser, mPassword);
            } else {
                transport.connect(mHost, mPort, null, null);
            }
            mTransport = transport;
        } catch (javax.mail.MessagingException e) {
            throw Store.translate(e);
        }
    }

    public void close() {
        Store.closeQuietly(mTransport);
        mTransport = null;
    }

    /**
     * Sends a plain-text message. Recipient lists are comma separated; cc and bcc may be empty.
     */
    public void sendMessage(String from, String to, String cc, String bcc, String subject,
            String text) throws MessagingException {
        try {
            MimeMessage message = new MimeMessage(mSession);
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to == null ? "" : to));
            if (cc != null && cc.trim().length() > 0) {
                message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
            }
            if (bcc != null && bcc.trim().length() > 0) {
                message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
            }
            message.setSubject(subject, "utf-8");
            message.setText(text == null ? "" : text, "utf-8");
            message.setSentDate(new Date());
            message.saveChanges();
            if (mTransport == null) {
                open();
            }
            mTransport.sendMessage(message, message.getAllRecipients());
        } catch (javax.mail.MessagingException e) {
            throw Store.translate(e);
        } finally {
            close();
        }
    }
}
