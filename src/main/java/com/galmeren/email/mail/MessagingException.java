package com.galmeren.email.mail;

/**
 * A failed IMAP, POP3 or SMTP exchange.
 */
public class MessagingException extends CertificateValidationException2 {
    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(String message, Throwable cause) {
        super(message, cause);
    }
}
