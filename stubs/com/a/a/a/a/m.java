// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's purchase-finished listener (see {@link d}).
 */
public interface m {
    void a(p result);
}
