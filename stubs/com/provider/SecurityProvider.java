// STAND-IN for a JSSE security provider (see README): it offers no services.
package com.provider;

import java.security.Provider;

/**
 * STAND-IN for the JSSE security provider that calendar.MeetingResponseMailer registers before
 * sending over SMTP with STARTTLS. It registers no services, so the platform's own providers
 * serve TLS.
 */
public final class SecurityProvider extends Provider {
    public SecurityProvider() {
        super("SecurityProvider", 1.0, "Stand-in JSSE provider without services");
    }
}
