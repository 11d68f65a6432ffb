/*
 * Converts a HashMap<String, String> to bytes with standard Java object serialization and back,
 * entirely in memory. The two static methods are symmetric: bytes from serialize are meant to be
 * fed to deserialize. Each one reports a stream or class-lookup failure by returning null instead
 * of throwing.
 */
package com.zensadex.beaconstac.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class SerializableInterface {

    /**
     * Method to serialize object
     *
     * @param serializedObject
     * @return byte array of serialized object, or null if serialization fails
     */
    public static byte[] serialize(HashMap<String, String> serializedObject) {

        byte[] data = null;
        try {
            ByteArrayOutputStream mem_out = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(mem_out);
            out.writeObject(serializedObject);
            // Closing the ObjectOutputStream flushes its buffered bytes into mem_out, so it must
            // happen before toByteArray or the array could be incomplete.
            out.close();
            mem_out.close();
            // ByteArrayOutputStream.close has no effect, so the buffer can still be read after it.
            data = mem_out.toByteArray();
        } catch (IOException e) {
        }
        return data;
    }

    /**
     * Method to deserialize byte array
     *
     * @param data
     * @return object for the deserialized byte array, or null if deserialization fails
     */
    public static HashMap<String, String> deserialize(byte[] data) {

        HashMap<String, String> deserializedObject = null;
        try {
            ByteArrayInputStream mem_in = new ByteArrayInputStream(data);
            ObjectInputStream in = new ObjectInputStream(mem_in);
            // The cast only checks that the object is a HashMap; key and value types are not
            // verified here.
            deserializedObject = (HashMap<String, String>) in.readObject();
            in.close();
            mem_in.close();
        } catch (ClassNotFoundException | IOException e) {
            deserializedObject = null;
        }
        return deserializedObject;
    }

}
