package com.galmeren.email.service;

/**
 * Alternate Authenticator service class that behaves like
 * EasAuthenticatorService
 */
public class EasAuthenticatorServiceAlternate extends EasAuthenticatorService {
}
