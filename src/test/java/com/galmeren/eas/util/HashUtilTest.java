package com.galmeren.eas.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilTest {
    // The per-account tables (DB_EAS_ACCOUNT<h>, ...) are named by keyHash() of the current
    // account and by hashOf(email) elsewhere: both must give the same suffix.
    @Test
    public void currentKeyAndEmailGiveTheSameTableSuffix() {
        HashUtil.key = "user1@example.test";
        assertEquals(HashUtil.hashOf("user1@example.test"), HashUtil.keyHash());
        assertEquals(-1, HashUtil.hashOf(null));
    }
}
