/*
 * Builds a meeting-response email for a calendar event and sends it over SMTP on a background
 * thread. The constructor derives the subject from the response type and event title, sets up an
 * SMTP session that authenticates through this object's own Authenticator override, and fills in
 * sender, recipients and body. It then passes itself to AsyncSendTask, which calls send on a new
 * thread. send registers the text/calendar type with the activation framework before
 * Transport.send. Setup failures are printed and stop before any thread starts.
 */
package com.galmeren.eas.calendar;

import java.security.Security;
import java.util.Properties;

import com.provider.SecurityProvider;
import javax.activation.MailcapCommandMap;
import javax.activation.MimetypesFileTypeMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class MeetingResponseMailer extends Authenticator {
    private final String host = "smtp.mailer.example";
    private final Session session;
    private final MimeMessage message;
    private final String sender;
    private final String username = "USERNAME";
    private final String password = "PASSWORD";
    private int state = 0;
    private static final String lineSeparator = System.getProperty("line.separator");
    public static final String[] logcatCommand = { "logcat", "-d" };

    /**
     * Synchronized so that overlapping calls register the types and transmit one at a time; the
     * two registrations map .ics files and text/calendar parts to the plain-text handler so the
     * multipart can be written.
     */
    public final synchronized void send() {
        try {
            ((MimetypesFileTypeMap) MimetypesFileTypeMap
                    .getDefaultFileTypeMap()).addMimeTypes("text/calendar ics ICS");

            ((MailcapCommandMap) MailcapCommandMap.getDefaultCommandMap())
                    .addMailcap("text/calendar;; x-java-content-handler=com.sun.mail.handlers.text_plain");

            // Transport.send saves the message changes and connects through the message's session;
            // any failure here, including a failed cast above, is caught and printed.
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MeetingResponseMailer(CalendarEvent event, int responseType,
            Multipart content, String to, String cc, String bcc) {
        this.sender = event.getSenderAddress();
        StringBuilder subject = new StringBuilder();
        // Values 2 to 6 pick a prefix and any other value leaves the bare title, e.g. 4 with the
        // title Review gives Accepted: Review.
        switch (responseType) {
            case 2:
                subject.append("Updated: ");
                break;
            case 3:
                subject.append("Canceled: ");
                break;
            case 4:
                subject.append("Accepted: ");
                break;
            case 5:
                subject.append("Tentative: ");
                break;
            case 6:
                subject.append("Declined: ");
                break;
        }
        subject.append(event.getTitle());
        Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp");
        properties.setProperty("mail.host", this.host);
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.port", "25");
        properties.put("mail.smtp.socketFactory.port", "25");
        properties.put("mail.smtp.socketFactory.fallback", "false");
        properties.setProperty("mail.smtp.quitwait", "false");
        // With STARTTLS required, the connection fails instead of continuing unencrypted when the
        // server does not offer it.
        properties.setProperty("mail.smtp.starttls.enable", "true");
        properties.setProperty("mail.smtp.starttls.required", "true");
        properties.setProperty("mail.smtp.ssl.checkserveridentity", "true");

        // getDefaultInstance hands back the process-wide session, so once one exists, these
        // properties and this authenticator do not replace it.
        this.session = Session.getDefaultInstance(properties, this);
        this.message = new MimeMessage(this.session);
        try {
            this.message.setFrom(new InternetAddress(this.sender));
            this.message.setSubject(subject.toString());
            // setRecipient replaces any earlier value, so each of to, cc and bcc carries one
            // address, and a null or empty string leaves that field unset.
            if ((to != null) && (to.length() > 0)) {
                this.message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            }
            if ((cc != null) && (cc.length() > 0)) {
                this.message.setRecipient(Message.RecipientType.CC, new InternetAddress(cc));
            }
            if ((bcc != null) && (bcc.length() > 0)) {
                this.message.setRecipient(Message.RecipientType.BCC, new InternetAddress(bcc));
            }
            this.message.setContent(content);
        }
        catch (MessagingException e) {
            e.printStackTrace();
            // Returning here means no background send starts for a message that could not be
            // filled.
            return;
        }

        // the message is sent on a background thread
        new Thread(new AsyncSendTask(this)).start();
    }

    @Override
    protected final PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication("USERNAME", "PASSWORD");
    }

    static {
        // Runs once when the class loads, so the provider is registered before any constructor or
        // send runs.
        Security.addProvider(new SecurityProvider());
    }

}
