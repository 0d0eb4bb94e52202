// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's inventory-query listener (see {@link d}).
 */
public interface o {
    void a(p result, q inventory);
}
