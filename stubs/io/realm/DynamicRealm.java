/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

/** A Realm seen through its schema, as a migration gets it. */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
