/* Stand-in for the maker's whiteboard SDK (classboardsdk): its helpers. */
package com.tortavo.classboardsdk.utils;

import java.util.Random;

public class Utils {

    private static final Random RANDOM = new Random();

    /** A random int in [min, max). */
    public static int getRandom(int min, int max) {
        return min + RANDOM.nextInt(max - min);
    }
}
