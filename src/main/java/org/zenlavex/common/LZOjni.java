/*
 * Declares native LZO entry points; the static block loads the native libraries once, when the
 * class is initialized.
 */
package org.zenlavex.common;

import com.ixvodor.wewinprinter_jni.JNIDevelopment;

public class LZOjni {
    static {
        JNIDevelopment jniDevelopment = new JNIDevelopment();
        jniDevelopment.doAllLoadLibrary();
    }

    /**
     * LZOUtil reads out_len[0] as the produced byte count and treats a zero return as success.
     */
    public native int LZOCompress(byte[] in, int in_len, byte[] out, int[] out_len);
    public native int LZODecompress(byte[] in, int in_len, byte[] out, int[] out_len);
    public native int LZODecompress_safe(byte[] in, int in_len, byte[] out, int[] out_len);
}
