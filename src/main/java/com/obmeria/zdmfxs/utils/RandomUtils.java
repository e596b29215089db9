package com.obmeria.zdmfxs.utils;

import java.util.Random;

/**
 * Random numbers for the reader settings.
 */
public class RandomUtils {
    private static final Random random = new Random();

    /** A random int from 0 (inclusive) to bound (exclusive). */
    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
