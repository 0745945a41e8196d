/*
 * Static byte-array comparison helpers. matchAsciiBuffer encodes a string as US-ASCII and passes
 * it to isEqual with trailing-zero tolerance off, so a match needs the same length and the same
 * bytes.
 */
package org.apache.commons.compress.a;

import java.io.UnsupportedEncodingException;

public class a {
    /**
     * Checks only the first length bytes; a length of 0 returns true, and a length beyond the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean isArrayZero(byte[] block, int length) {
        for (int i = 0; i < length; i++) {
            if (block[i] != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the overlapping prefix first, then decides on the leftover bytes. Example: first
     * {1,2,0,0} with length 4 against second {1,2} with length 2 gives true with the flag set,
     * because the extra bytes are zero, and false without it.
     */
    public static boolean isEqual(byte[] first, int firstOffset, int firstLength, byte[] second, int secondOffset, int secondLength, boolean treatTrailingZerosAsZero) {
        int minLength = firstLength < secondLength ? firstLength : secondLength;
        for (int i = 0; i < minLength; i++) {
            if (first[firstOffset + i] != second[secondOffset + i]) {
                return false;
            }
        }
        if (firstLength == secondLength) {
            return true;
        }
        if (treatTrailingZerosAsZero) {
            int i2;
            if (firstLength > secondLength) {
                for (i2 = secondLength; i2 < firstLength; i2++) {
                    if (first[firstOffset + i2] != (byte) 0) {
                        return false;
                    }
                }
            } else {
                for (i2 = firstLength; i2 < secondLength; i2++) {
                    if (second[secondOffset + i2] != (byte) 0) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean matchAsciiBuffer(String string, byte[] second, int secondOffset, int secondLength) {
        try {
            byte[] firstBytes = string.getBytes("US-ASCII");
            return isEqual(firstBytes, 0, firstBytes.length, second, secondOffset, secondLength, false);
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a charset every Java platform must support, so this branch is not
            // expected to run.
            throw new RuntimeException(e);
        }
    }
}
