package com.galmeren.email.mail;

/**
 * The server's certificate could not be trusted.
 */
public class CertificateValidationException extends MessagingException {
    public CertificateValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
