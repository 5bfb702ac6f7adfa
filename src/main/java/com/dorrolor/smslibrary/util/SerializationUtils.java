/*
 * Turns a Serializable object into a string of lowercase letters and back, using Java object
 * serialization and two letters per byte. null serializes to an empty string, and an empty or null
 * string deserializes to null, so null round-trips.
 */
package com.dorrolor.smslibrary.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerializationUtils {

    public static String serialize(final Serializable obj) throws IOException {
        if (obj == null) {
            return "";
        }

        try {
            final ByteArrayOutputStream serObj = new ByteArrayOutputStream();
            final ObjectOutputStream objStream = new ObjectOutputStream(serObj);
            objStream.writeObject(obj);
            objStream.close();
            return SerializationUtils.encodeBytes(serObj.toByteArray());
        } catch (final Exception e) {
            throw new IOException("Serialization error: " + e.getMessage(), e);
        }
    }

    public static Object deserialize(final String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }

        try {
            final ByteArrayInputStream serObj = new ByteArrayInputStream(SerializationUtils.decodeBytes(str));
            final ObjectInputStream objStream = new ObjectInputStream(serObj);
            return objStream.readObject();
        } catch (final Exception e) {
            throw new IOException("Deserialization error: " + e.getMessage(), e);
        }
    }

    // Each byte becomes two letters 'a'..'p', high nibble first.
    private static String encodeBytes(final byte[] bytes) {
        final StringBuffer strBuf = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift removes sign extension: byte -1 (0xFF) gives 15 and 15,
            // written as "pp".
            strBuf.append((char) (((bytes[i] >> 4) & 0xF) + 97));
            strBuf.append((char) (((bytes[i]) & 0xF) + 97));
        }

        return strBuf.toString();
    }

    private static byte[] decodeBytes(final String str) {
        // The input must have even length; an odd length makes charAt(i + 1) throw, and
        // deserialize wraps that in IOException.
        final byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i+=2) {
            final char c = str.charAt(i);
            bytes[i / 2] = (byte) ((c - 97) << 4);

            final char lowChar = str.charAt(i + 1);
            // For "pp", the high nibble shifted to 240 becomes -16 as a byte, and adding 15 gives
            // -1 again, so negative bytes decode correctly.
            bytes[i / 2] += (lowChar - 97);
        }

        return bytes;
    }
}
