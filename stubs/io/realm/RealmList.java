/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model class. Once its owner is stored, an element added to it is stored
 * too (by primary key, like copyToRealmOrUpdate).
 */
public class RealmList<E> extends ArrayList<E> {
    transient RealmStore store;

    public RealmList() {
    }

    @Override
    public boolean add(E element) {
        return super.add(store != null && element instanceof RealmObject ? store.manage(element, true) : element);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }

    /** Removes the last element and deletes it from the Realm; false for an empty list. */
    public boolean deleteLastFromRealm() {
        if (isEmpty()) {
            return false;
        }
        E last = remove(size() - 1);
        if (last instanceof RealmObject && ((RealmObject) last).store != null) {
            ((RealmObject) last).deleteFromRealm();
        }
        return true;
    }
}
