package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's listener handed over after a purchase (see {@link d}); the
 * app's implementations declare no callbacks, and the stand-in reports none.
 */
public interface k {
}
