package org.lorvorio.srms.netcabinet.utils;

/**
 * 字节工具类
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * The first size bytes as upper-case hex, one space between bytes.
     */
    public static String bytesToHex(byte[] data, int size) {
        StringBuilder sb = new StringBuilder();
        // Stops at the array's end when size is larger; size 0 or less gives an empty string. e.g.
        // {0x0A, (byte) 0xFF} with size 2 gives "0A FF".
        for (int i = 0; i < size && i < data.length; i++) {
            if (i > 0) sb.append(' ');
            // Masking keeps negative bytes from sign-extending into "FFFFFF..".
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    public static int byteToUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Big-endian: high byte first.
     */
    public static int byteToUnsignedInt(byte high, byte low) {
        // e.g. 0x01 and 0x2C give 256 + 44 = 300.
        return (high & 0xFF) << 8 | (low & 0xFF);
    }
}
