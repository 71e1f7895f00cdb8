/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** The classes of a stored schema, by name. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    /** The schema of the named class, or null when it has none. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
