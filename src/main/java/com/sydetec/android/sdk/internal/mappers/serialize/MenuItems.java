/*
 * Converts a list of custom menu items to a byte array and back with Java object serialization, in
 * the same way as the locale helper. Unlike that helper, the reading side never returns null. For
 * example, an empty list is written as null, and reading null gives back a new empty list.
 */
package com.sydetec.android.sdk.internal.mappers.serialize;

import com.sydetec.android.sdk.model.CustomMenuItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class MenuItems {

    public static byte[] getBytesFromScoreList(List<CustomMenuItem> menuItemList) {
        byte[] menuItemsListAsBytes = null;

        // A null or empty list gives null. If an item cannot be serialized, writeObject throws an
        // IOException, which is caught below and also gives null.
        if (menuItemList != null && menuItemList.size() != 0) {
            ByteArrayOutputStream bos;
            try {
                bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(menuItemList);
                oos.close();

                menuItemsListAsBytes = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return menuItemsListAsBytes;
    }


    @SuppressWarnings("unchecked")
    public static List<CustomMenuItem> getListFromScoreBytes(byte[] menuItemsAsBytes) {
        // Starts as an empty list, so a null input or a failed read returns an empty list instead
        // of null.
        List<CustomMenuItem> menuItemsList = new ArrayList<CustomMenuItem>();

        if (menuItemsAsBytes != null) {
            ByteArrayInputStream bis;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(menuItemsAsBytes);
                ois = new ObjectInputStream(bis);
                // The cast is unchecked. A successful read replaces the default empty list with
                // the stored object.
                menuItemsList = (List<CustomMenuItem>) ois.readObject();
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

        return menuItemsList;
    }

}
