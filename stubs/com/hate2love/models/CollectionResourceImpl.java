/*
 * Stand-in for the com.hate2love HAL helper that the generated API builds on (not served by any
 * registry): a small replacement written from the project's calls.
 */
package com.hate2love.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A HAL collection: its resources are the list under "_embedded". */
public class CollectionResourceImpl<T> {
    protected Map<String, List<T>> _embedded;

    public CollectionResourceImpl() {
    }

    public List<T> getResources() {
        List<T> resources = new ArrayList<>();
        if (_embedded != null) {
            for (List<T> list : _embedded.values()) {
                resources.addAll(list);
            }
        }
        return resources;
    }
}
