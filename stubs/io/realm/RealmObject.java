/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

/**
 * Base class of the stored model classes. An object is stored (managed) once a Realm has copied
 * it in or created it; the stored object is live.
 */
public abstract class RealmObject {
    transient RealmStore store;

    /** Deletes this stored object from its Realm. */
    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted.");
        }
        store.delete(this);
    }
}
