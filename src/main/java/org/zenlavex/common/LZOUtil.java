/*
 * Wraps native LZO1X compression: each method allocates an output buffer, lets the native call
 * fill it and report its length through a one-element array, and returns null on failure.
 */
package org.zenlavex.common;

public class LZOUtil {

    public static byte[] lzo1xCompress(byte[] src) {
        // room for incompressible input growing during compression
        byte[] dest = new byte[src.length + (src.length / 16) + 64 + 3];
        int[] destLen = new int[1];

        int result = new LZOjni().LZOCompress(src, src.length, dest, destLen);
        if (result == 0) {
            // Compression output is copied into an array trimmed to the reported length.
            byte[] bytes = new byte[destLen[0]];
            for (int i = 0; i < destLen[0]; i++) {
                bytes[i] = dest[i];
            }
            return bytes;
        } else {
            return null;
        }
    }

    public static byte[] lzo1xDeCompress(byte[] src, int dstOriginLen) {
        byte[] dest = new byte[dstOriginLen];
        int[] destLen = new int[1];

        int result = new LZOjni().LZODecompress(src, src.length, dest, destLen);
        // A zero native result is not enough: output shorter than dstOriginLen also yields null.
        if (result == 0 && destLen[0] == dstOriginLen) {
            return dest;
        } else {
            return null;
        }
    }

}
