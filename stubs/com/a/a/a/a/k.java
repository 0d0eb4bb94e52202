// STAND-IN for the in-app billing service (see README): it reaches no store and answers unpaid.
package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's listener handed over after a purchase (see {@link d}); the
 * app's implementations declare no callbacks, and the stand-in reports none.
 */
public interface k {
}
