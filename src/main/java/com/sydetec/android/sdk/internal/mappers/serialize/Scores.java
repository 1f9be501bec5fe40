/*
 * Converts a map from string keys to integer values into a byte array and back with Java object
 * serialization. Unlike the two list helpers, an empty map is still written, so it round-trips to
 * an empty map. Only a null map gives null bytes.
 */
package com.sydetec.android.sdk.internal.mappers.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Map;

public class Scores {

    public static byte[] getBytesFromScoreMap(Map<String, Integer> scoreMap) {
        byte[] scorelistAsBytes = null;

        // Only null is rejected here. An empty map still produces a non-null byte array.
        if (scoreMap != null) {
            ByteArrayOutputStream bos;
            try {
                bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(scoreMap);
                oos.close();

                scorelistAsBytes = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return scorelistAsBytes;
    }


    @SuppressWarnings("unchecked")
    public static Map<String, Integer> getMapFromScoreBytes(byte[] mapAsBytes) {
        // Stays null when the input is null or any read step fails. Errors are only printed.
        Map<String, Integer> scoreMap = null;

        if (mapAsBytes != null) {
            ByteArrayInputStream bis;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(mapAsBytes);
                ois = new ObjectInputStream(bis);
                // The unchecked cast does not check the key or value types of the stored map.
                scoreMap = (Map<String, Integer>) ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {}
                }
            }
        }

        return scoreMap;
    }

}
