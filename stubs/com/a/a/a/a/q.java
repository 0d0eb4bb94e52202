// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

import java.util.Set;

/**
 * STAND-IN for the billing helper's inventory (see {@link d}): a(sku) gives the purchase of an
 * owned product, or null. In the app no product is owned.
 */
public class q {
    private final Set<String> owned;

    q(Set<String> owned) {
        this.owned = owned;
    }

    public r a(String sku) {
        return owned.contains(sku) ? new r() : null;
    }
}
