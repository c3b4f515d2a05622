/*
 * Joins two byte arrays into a new array, the bytes of first and then those of second, leaving
 * both inputs unchanged.
 */
package com.AlraRio.utils;

public final class ByteUtils {
    public static byte[] BytesMerge(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
