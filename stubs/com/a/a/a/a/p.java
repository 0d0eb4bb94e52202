// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's result (see {@link d}): a() success, b() failure.
 */
public class p {
    private final boolean success;

    p(boolean success) {
        this.success = success;
    }

    public boolean a() {
        return success;
    }

    public boolean b() {
        return !success;
    }
}
