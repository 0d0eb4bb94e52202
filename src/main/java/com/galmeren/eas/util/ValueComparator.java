/*
 * Orders two objects, and ShellSort.sort moves the first after the second on any positive result.
 */
package com.galmeren.eas.util;

public interface ValueComparator {
    public int compare(Object first, Object second);
}
