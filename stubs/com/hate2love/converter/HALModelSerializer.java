/*
 * Stand-in for the com.hate2love HAL helper that the generated API builds on (not served by any
 * registry): a small replacement written from the project's calls.
 */
package com.hate2love.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Gson adapter for a model linked from another one. The models carry no links (see HALModel), so
 * a linked model is written and read as its own JSON object.
 */
public class HALModelSerializer implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        return gson.getAdapter(type);
    }
}
