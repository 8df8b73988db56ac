package com.zensavo.modble.components;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between BLE frames (byte arrays or upper-case hex strings, two characters a byte)
 * and numbers. Byte indexes count from 0; ranges are inclusive and big-endian.
 */
public final class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    public static String convertByteToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return builder.toString();
    }

    public static byte[] convertHexToByte(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Reads the hex string as ASCII characters: "414C" gives "AL". */
    public static String convertHexToString(String hex) {
        return new String(convertHexToByte(hex), StandardCharsets.US_ASCII);
    }

    public static byte[] convertIntToBytesArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] convertLongToBytesArray(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /** The two hex characters of the byte at index. */
    public static String getHexInByteAtIndex(String frame, int index) {
        return frame.substring(2 * index, 2 * index + 2);
    }

    public static int getIntInHexAtIndex(String frame, int index) {
        return Integer.parseInt(getHexInByteAtIndex(frame, index), 16);
    }

    public static int getIntInHexAtRange(String frame, int startIndex, int endIndex) {
        return (int) getLongInHexAtRange(frame, startIndex, endIndex);
    }

    public static long getLongInHexAtRange(String frame, int startIndex, int endIndex) {
        return Long.parseLong(frame.substring(2 * startIndex, 2 * endIndex + 2), 16);
    }

    public static byte intToUnsignedByte(int value) {
        return (byte) (value & 0xFF);
    }
}
