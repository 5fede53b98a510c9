/*
 * Checks the Reed-Solomon check codewords that ServiceConnectionHandler computes over a
 * GaloisField. It compares them with the expected check codewords for a fixed data block, checks
 * that generators cached by a larger request still give correct results, and checks that
 * degenerate lengths are refused.
 */
package com.android.deviceidentifier.reader.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import reedsolomon.GaloisField;

public class ReedSolomonTest {
    private static final int[] DATA = {32, 91, 11, 120, 209, 114, 220, 77, 67, 64, 236, 17, 236, 17, 236, 17};
    private final GaloisField field = new GaloisField(0x11D, 256, 0);

    /**
     * correctErrors fills the last checkCount slots of the array in place, so the data is copied
     * in first with zeroed room after it, and only the check part is returned.
     */
    private int[] encode(ServiceConnectionHandler encoder, int checkCount) {
        int[] codewords = Arrays.copyOf(DATA, DATA.length + checkCount);
        encoder.correctErrors(codewords, checkCount);
        return Arrays.copyOfRange(codewords, DATA.length, codewords.length);
    }

    @Test
    public void theQrCodeVersion1MExampleGetsItsCheckCodewords() {
        assertArrayEquals(new int[]{196, 35, 39, 119, 235, 215, 231, 226, 93, 23},
                encode(new ServiceConnectionHandler(field), 10));
    }

    @Test
    public void fewerCheckCodewordsReuseTheCachedGenerators() {
        ServiceConnectionHandler encoder = new ServiceConnectionHandler(field);
        encode(encoder, 10);
        int[] seven = encode(encoder, 7);
        // After a request for 10 and then one for 7, the cache holds 11 entries, and the 7 result
        // must match a fresh encoder's.
        assertEquals(11, ((List) encoder.data).size());
        assertArrayEquals(encode(new ServiceConnectionHandler(field), 7), seven);
    }

    @Test
    public void noCheckOrNoDataCodewordsAreRefused() {
        ServiceConnectionHandler encoder = new ServiceConnectionHandler(field);
        // Both cases are rejected: zero check codewords, and as many check codewords as the array
        // holds, which leaves no data.
        assertThrows(IllegalArgumentException.class, () -> encoder.correctErrors(new int[4], 0));
        assertThrows(IllegalArgumentException.class, () -> encoder.correctErrors(new int[4], 4));
    }
}
