/*
 * Lets Gson read a Boolean field sent either as true/false or as a number.
 */
package com.pelteza.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

/**
 * Reads a Boolean of the API sent either as true/false or as 1/0.
 */
public class BooleanSerializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        // Only 1 gives true, so 0 or 2 give false; a string that is not a number makes getAsInt
        // throw.
        return primitive.getAsInt() == 1;
    }
}
