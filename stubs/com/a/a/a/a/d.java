// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

import java.util.HashSet;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * STAND-IN for the Google Play in-app billing helper (obfuscated com.a.a.a.a.d; the screens also
 * call it BillingHelper). It reaches no store and answers unpaid: setup reports success, every
 * inventory query answers that no product is owned, and every purchase flow ends not completed.
 */
public class d {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public d(Context context, String base64PublicKey) {
    }

    /** Starts setup; the listener gets a success result on the main thread. */
    public void a(final n listener) {
        mainHandler.post(new Runnable() {
            public void run() {
                listener.a(new p(true));
            }
        });
    }

    /** Queries the inventory; the listener gets a success result and the owned products (none). */
    public void a(final o listener) {
        final q inventory = new q(new HashSet<String>());
        mainHandler.post(new Runnable() {
            public void run() {
                listener.a(new p(true), inventory);
            }
        });
    }

    /** Launches the purchase flow of a one-time product. */
    public void a(Activity activity, String sku, m listener, String payload) {
        purchase(sku, listener);
    }

    /** Launches the purchase flow of a subscription. */
    public void b(Activity activity, String sku, m listener, String payload) {
        purchase(sku, listener);
    }

    /** Follow-up after a completed purchase; k declares no callbacks, so nothing is reported. */
    public void a(k listener) {
    }

    /** Releases the helper. */
    public void a() {
    }

    private static void purchase(String sku, m listener) {
        listener.a(new p(false));
    }
}
