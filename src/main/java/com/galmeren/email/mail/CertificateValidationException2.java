package com.galmeren.email.mail;

/**
 * Base of the mail transport errors: any failure of a Store or Sender reaches the callers as this
 * type or one of its subclasses.
 */
public class CertificateValidationException2 extends Exception {
    public CertificateValidationException2(String message) {
        super(message);
    }

    public CertificateValidationException2(String message, Throwable cause) {
        super(message, cause);
    }
}
