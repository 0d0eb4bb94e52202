// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's purchase (see {@link d}); a() gives the product of the last
 * completed purchase flow (none in the app, as no flow completes).
 */
public class r {
    r() {
    }

    public static String a() {
        return null;
    }
}
