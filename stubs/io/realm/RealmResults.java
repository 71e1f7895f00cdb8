/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/** The stored objects a query found, in insertion order. */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> found) {
        super(found);
    }

    /** A new result sorted ascending by the field; this one is left as it is. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> sorted = new RealmResults<>(this);
        sorted.sort(Comparator.comparing(
                (E object) -> (Comparable<Object>) RealmStore.values(object, fieldName).get(0),
                Comparator.nullsFirst(Comparator.naturalOrder())));
        return sorted;
    }
}
