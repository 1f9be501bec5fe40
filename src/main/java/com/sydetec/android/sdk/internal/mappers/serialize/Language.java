/*
 * Converts a list of locales to a byte array and back using standard Java object serialization, so
 * the list can be stored as one binary value and rebuilt later. The two static methods are
 * inverses: bytes written by the first are what the second reads.
 */
package com.sydetec.android.sdk.internal.mappers.serialize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.Locale;

public class Language {

    public static byte[] getBytesFromLanguageList(List<Locale> localeList) {
        byte[] localeListAsBytes = null;

        // A null or empty list gives null rather than an empty array, so an empty list comes back
        // as null after a round trip.
        if (localeList != null && localeList.size() != 0) {
            ByteArrayOutputStream bos;
            try {
                bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(localeList);
                // Closing flushes the object stream's buffered data into the byte stream, so the
                // array must be taken after this call.
                oos.close();

                localeListAsBytes = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return localeListAsBytes;
    }


    @SuppressWarnings("unchecked")
    public static List<Locale> getListFromLanguageBytes(byte[] localeAsBytes) {
        // Stays null when the input is null or reading fails, so callers cannot tell those two
        // cases apart.
        List<Locale> localeList = null;

        if (localeAsBytes != null) {
            ByteArrayInputStream bis;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(localeAsBytes);
                ois = new ObjectInputStream(bis);
                // The cast is unchecked, so the elements are not verified to be locales until they
                // are used.
                localeList = (List<Locale>) ois.readObject();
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

        return localeList;
    }

}
