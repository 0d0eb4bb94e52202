package com.a.a.a.a;

/**
 * STAND-IN for the billing helper's inventory-query listener (see {@link d}).
 */
public interface o {
    void a(p result, q inventory);
}
