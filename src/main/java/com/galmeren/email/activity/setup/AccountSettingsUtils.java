package com.galmeren.email.activity.setup;

import java.net.URI;

/**
 * Settings templates of known mail providers.
 */
public class AccountSettingsUtils {
    private AccountSettingsUtils() {
    }

    /**
     * The servers of one provider. In the user name templates $email, $user and $domain stand for
     * the address, its local part and its domain.
     */
    public static class Provider {
        public String note;
        public URI incomingUriTemplate;
        public String incomingUsernameTemplate;
        public URI outgoingUriTemplate;
        public String outgoingUsernameTemplate;
    }
}
