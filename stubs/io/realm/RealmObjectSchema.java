/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The fields of one class of a stored schema. */
public class RealmObjectSchema {
    private final Map<String, Class<?>> fields = new HashMap<>();
    private final Set<String> required = new HashSet<>();

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists: " + fieldName);
        }
        fields.put(fieldName, fieldType);
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean isRequired) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("No such field: " + fieldName);
        }
        if (isRequired) {
            required.add(fieldName);
        } else {
            required.remove(fieldName);
        }
        return this;
    }
}
