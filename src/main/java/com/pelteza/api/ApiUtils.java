/*
 * Reads a response body into a String and turns JSON into a model with Gson, which here also
 * accepts 1/0 for Boolean fields.
 */
package com.pelteza.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helpers for the requests made outside Retrofit.
 */
public class ApiUtils {

    public static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so a body "a\nb" comes out as "ab".
                sb.append(line);
            }
        } finally {
            // Closing the reader also closes the stream passed in.
            reader.close();
        }
        return sb.toString();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // A new Gson is built on each call, with BooleanSerializer registered for Boolean.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, new BooleanSerializer())
                .create();
        return gson.fromJson(json, clazz);
    }
}
