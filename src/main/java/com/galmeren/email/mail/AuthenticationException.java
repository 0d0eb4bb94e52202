package com.galmeren.email.mail;

/**
 * The server refused the user name or password.
 */
public class AuthenticationException extends MessagingException {
    public AuthenticationException(String message) {
        super(message);
    }
}
