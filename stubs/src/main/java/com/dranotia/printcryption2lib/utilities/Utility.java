// Stand-in for the maker's PrintCryption2 library (not available): byte array helpers.
package com.dranotia.printcryption2lib.utilities;

import java.util.Arrays;

public class Utility {

    private Utility() {
    }

    /**
     * Returns a new array holding first followed by second.
     */
    public static byte[] concatenateArrays(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
