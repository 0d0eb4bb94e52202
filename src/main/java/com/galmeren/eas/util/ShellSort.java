/*
 * Sorts an object array in place using gapped insertion passes and a caller's comparator. The
 * class is also a comparator that orders objects by their toString text.
 */
package com.galmeren.eas.util;

public final class ShellSort implements ValueComparator {

    private static final ValueComparator INSTANCE = new ShellSort();

    private ShellSort() {
    }

    // Shell sort with gaps 3 and 1; a failing comparison ends the sort silently.
    public static void sort(Object[] arr, ValueComparator me) {
        int j, h;
        // The gap starts at 3, and 3 >> 1 gives 1, so there are two passes and the loop exits
        // after the gap-1 pass.
        for (h = 3; ; h >>= 1) {
            try {
                for (int i = 0; i < arr.length; i++) {
                    Object temp = arr[i];
                    for (j = i; j >= h && me.compare(arr[j - h], temp) > 0; j -= h)
                        arr[j] = arr[j - h];
                    arr[j] = temp;
                }
                if (h == 1) {
                    break;
                }
            } catch (Exception x) {
                // A null array also ends up here through arr.length, so sort returns without
                // effect.
                break;
            }
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        return first.toString().compareTo(second.toString());
    }
}
