/*
 * Static helpers that convert between text, byte arrays, and hexadecimal or binary strings, plus
 * console dumps of byte arrays. The methods do not call each other and share no state except the
 * read-only digit table hexString, which encode and decode use to map nibbles to characters and
 * back. Most come in opposite-direction pairs, such as text to hex and back, or bytes to hex and
 * back. Hex output is uppercase where hexString or toUpperCase is used, and lowercase where
 * Integer.toHexString is returned directly.
 */
package com.ixvodor.wewinprinter_utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Locale;

public class ixvodorPrinterByteHelper {

    /**
     * Each character's index equals its nibble value, so charAt maps 0–15 to a digit and indexOf
     * maps a digit back. indexOf returns -1 for lowercase letters or any other character.
     */
    private static String hexString = "0123456789ABCDEF";

    /**
     * str to Hex
     *
     * @param bin
     * @return
     */
    public static String toHexString(String bin) {
        String tar = "";
        for (int i = 0; i < bin.length(); ++i) {
            // Only the low 8 bits of each char are kept, so 'A' (0x41) gives "41", and a char
            // above 0xFF loses its high byte.
            String tmp = Integer.toHexString(bin.charAt(i) & 0xFF);
            // Padding gives every char exactly two digits, so 0x0A turns "a" into "0a".
            if (tmp.length() % 2 > 0) tmp = "0" + tmp;
            tar += tmp;
        }
        return tar;
    }

    /**
     * Hex to str
     *
     * @param bin
     * @return
     */
    public static String toStringHex(String bin) {
        // An odd-length input gets a leading zero, so "abc" is read as "0abc" and yields the bytes
        // 0x0A and 0xBC.
        if (bin.length() % 2 > 0) bin = "0" + bin;
        byte[] baKeyword = new byte[bin.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            try {
                // A pair that is not valid hex is logged and leaves that byte at 0, and decoding
                // carries on.
                baKeyword[i] = (byte) (0xff & Integer.valueOf(bin.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // If decoding throws, the method returns the zero-padded hex input unchanged.
            bin = new String(baKeyword, "utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return bin;
    }

    /**
     * 将字符串编码成16进制数字,适用于所有字符（包括中文）
     */
    public static String encode(String str) {
        //根据默认编码获取字节数组
        byte[] bytes = str.getBytes();
        // Each byte yields exactly two digits, so the builder is sized to its final length.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        //将字节数组中每个字节拆解成2位16进制整数
        for (int i = 0; i < bytes.length; i++) {
            // Masking before shifting discards the sign extension of negative bytes, so 0xC3 gives
            // index 12 ('C') rather than a negative index.
            sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4));
            sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
        }
        return sb.toString();
    }

    /**
     * 将16进制数字解码成字符串,适用于所有字符（包括中文）
     */
    public static String decode(String bytes) {
        // Two characters are read per byte, so "C3" becomes (12<<4)|3 = 0xC3. An odd-length input
        // throws StringIndexOutOfBoundsException on the last pair.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length() / 2);
        //将每2位16进制整数组装成一个字节
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString.indexOf(bytes.charAt(i + 1))));
        String res = null;
        // Tries UTF-8, then GB2312, then the platform default, and each fallback runs only if the
        // previous constructor throws.
        try {
            res = new String(baos.toByteArray(), "utf-8");
        } catch (Exception e1) {
            try {
                res = new String(baos.toByteArray(), "GB2312");
            } catch (Exception e2) {
                res = new String(baos.toByteArray());
            }
        }
        return res;
    }

    /**
     * @param b
     * @note   打印16进制串
     */
    public static void printHexString(byte[] b) {
        if (b == null) {
            return;
        }
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() % 2 > 0) hex = '0' + hex;
            System.out.print(hex.toUpperCase(Locale.US) + " ");
            // The newline follows the last byte, so {0x01, 0xAB} prints "01 AB " and ends the
            // line; a null or empty array prints nothing.
            if (i == b.length - 1) {
                System.out.print("\n");
            }
        }
    }

    /**
     * Prefix choice for the two-argument printHexString: None prints no label, and the other
     * values print their name and a colon.
     */
    public enum PrintHexStringIntro {
        None,
        Send,
        Receive
    }
    /**
     * @param b
     * @note   打印16进制串
     * @return
     */
    public static void printHexString(PrintHexStringIntro _intro,byte[] b) {

        if (_intro!=PrintHexStringIntro.None)
         System.out.print(_intro.toString() +"：");

        // Null or empty input still ends the line, so a printed label is not left without its
        // newline.
        if (b == null || b.length <= 0) {
            System.out.print("\n");
            return;
        }

        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() % 2 > 0) hex = '0' + hex;
            System.out.print(hex.toUpperCase(Locale.US) + " ");
            if (i == b.length - 1) {
                System.out.print("\n");
            }
        }
    }

    /**
     * @param bytes
     * @note   字节数组转换成字符串，自定义编码
     * @return
     */
    public static String Bytes2String(byte[] bytes,String strEncode){
        String s = null;
        try {
            // An unsupported or null encoding makes the constructor throw, and the bytes are then
            // decoded with the platform default charset.
            s = new String(bytes, strEncode);
        } catch (Exception e) {
            s = new String(bytes);
        }
        return s;
    }

    /**
     * @param b
     * @note   字节数组转换成16进制字符串
     * @return
     */
    public static String Bytes2HexString(byte[] b) {
        // The output is uppercase with no separators, so {0x0A, 0xFF} gives "0AFF".
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() % 2 > 0) hex = '0' + hex;
            ret += hex.toUpperCase(Locale.US);
        }
        return ret;
    }

    public static String Bytes2Bin(final byte bits){

        final byte[] baBit = new byte[1];
        baBit[0] = bits;

        // Signum 1 reads the byte as unsigned, so -1 gives "11111111" rather than a negative
        // number.
        String strBins = new BigInteger(1, baBit).toString(2);

        // Left-pads to 8 digits: 5 gives "101", which becomes "00000101", and 0 gives "0", which
        // becomes "00000000".
        if (strBins.length() % 8 > 0) {
            StringBuilder sbPlus = new StringBuilder();
            for (int j = 0; j < 8 - strBins.length() % 8; j++) {
                sbPlus.append("0");
            }
            String strPlus = sbPlus.toString();
            strBins = strPlus + strBins;
        }
        return strBins;
    }

    /**
     * @param src0
     * @param src1
     * @note   将两个byte合并成一个byte
     * @return 合并后的byte
     */
    public static byte uniteBytes(byte src0, byte src1) {
        // Each argument is an ASCII hex digit character, not a value, so '3' becomes 3. A non-hex
        // character makes Byte.decode throw NumberFormatException.
        byte b0 = Byte.decode("0x" + new String(new byte[]{src0}))
                .byteValue();
        b0 = (byte) (b0 << 4);
        byte b1 = Byte.decode("0x" + new String(new byte[]{src1}))
                .byteValue();
        // b0 holds only high bits and b1 only low bits, so XOR acts as OR, and ('3','A') gives
        // 0x3A.
        return (byte) (b0 ^ b1);
    }

    /**
     * @param bcdStr
     * @note   bcd字符串转换为字节数组
     * @return
     */
    public static byte[] HexString2Bytes(String bcdStr) {
        // Uses the same odd-length padding as toStringHex, so "1A2" gives {0x01, 0xA2}, but here a
        // non-hex pair throws instead of being skipped.
        if (bcdStr.length() % 2 > 0) bcdStr = "0" + bcdStr;
        byte[] baKeyword = new byte[bcdStr.length() / 2];
        for (int i = 0; i < baKeyword.length; i++) {
            baKeyword[i] = (byte) (0xff & Integer.valueOf(bcdStr.substring(
                    i * 2, i * 2 + 2), 16));
        }
        return baKeyword;
    }

    /**
     * @param n
     * @note   将16位整形转换成16进制字符串
     * @return
     */
    public static String Integer2HexString(int n) {
        // Keeps the low 16 bits and pads to an even length, so 0x12345 gives "2345" and 0xABC
        // gives "0abc" in lowercase.
        String hex = Integer.toHexString(n & 0xFFFF);
        if (hex.length() % 2 > 0) hex = '0' + hex;
        return hex;
    }

    /**
     * @param a
     * @param b
     * @note   将两个字节数组组合成一个
     * @return
     */
    public static byte[] byteArrayMerger(byte[] a,byte[] b)
    {
        // The result holds all of a followed by all of b, and a null argument throws
        // NullPointerException.
        byte[] byte_3 = new byte[a.length + b.length];
        System.arraycopy(a, 0, byte_3, 0, a.length);
        System.arraycopy(b, 0, byte_3, a.length, b.length);
        return byte_3;
    }

    /**
     * @param src0
     * @param src1
     * @note   字符(0~F)转换成字节
     * @return
     */
    public static byte HexStringUnite2Bytes(char src0, char src1){

        // The first character sets the high nibble and the second the low one, in either case. A
        // character outside 0–9, A–F and a–f matches no case and counts as 0, so ('G','5') gives
        // 0x05.
        int nWeight = 0;
        switch (src0){
            case '0':
                nWeight = 0x0;
                break;
            case '1':
                nWeight = 0x10;
                break;
            case '2':
                nWeight = 0x20;
                break;
            case '3':
                nWeight = 0x30;
                break;
            case '4':
                nWeight = 0x40;
                break;
            case '5':
                nWeight = 0x50;
                break;
            case '6':
                nWeight = 0x60;
                break;
            case '7':
                nWeight = 0x70;
                break;
            case '8':
                nWeight = 0x80;
                break;
            case '9':
                nWeight = 0x90;
                break;
            case 'A':
                nWeight = 0xA0;
                break;
            case 'B':
                nWeight = 0xB0;
                break;
            case 'C':
                nWeight = 0xC0;
                break;
            case 'D':
                nWeight = 0xD0;
                break;
            case 'E':
                nWeight = 0xE0;
                break;
            case 'F':
                nWeight = 0xF0;
                break;
            case 'a':
                nWeight = 0xA0;
                break;
            case 'b':
                nWeight = 0xB0;
                break;
            case 'c':
                nWeight = 0xC0;
                break;
            case 'd':
                nWeight = 0xD0;
                break;
            case 'e':
                nWeight = 0xE0;
                break;
            case 'f':
                nWeight = 0xF0;
                break;
        }


        int nBase = 0;
        switch (src1){
            case '0':
                nBase = 0x0;
                break;
            case '1':
                nBase = 0x1;
                break;
            case '2':
                nBase = 0x2;
                break;
            case '3':
                nBase = 0x3;
                break;
            case '4':
                nBase = 0x4;
                break;
            case '5':
                nBase = 0x5;
                break;
            case '6':
                nBase = 0x6;
                break;
            case '7':
                nBase = 0x7;
                break;
            case '8':
                nBase = 0x8;
                break;
            case '9':
                nBase = 0x9;
                break;
            case 'A':
                nBase = 0xA;
                break;
            case 'B':
                nBase = 0xB;
                break;
            case 'C':
                nBase = 0xC;
                break;
            case 'D':
                nBase = 0xD;
                break;
            case 'E':
                nBase = 0xE;
                break;
            case 'F':
                nBase = 0xF;
                break;
            case 'a':
                nBase = 0xA;
                break;
            case 'b':
                nBase = 0xB;
                break;
            case 'c':
                nBase = 0xC;
                break;
            case 'd':
                nBase = 0xD;
                break;
            case 'e':
                nBase = 0xE;
                break;
            case 'f':
                nBase = 0xF;
                break;
        }


        // The two values occupy separate nibbles, so XOR combines them as OR, and ('f','0') gives
        // 0xF0, which casts to the byte -16.
        return (byte)(nWeight ^ nBase);
    }
}
