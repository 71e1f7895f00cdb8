/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on the objects of one class, all of which must hold. A path through a list, such as
 * "exposures.status", is equal when any element has the value; not() before it means none has it.
 */
public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<E> type;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private boolean negateNext;

    RealmQuery(RealmStore store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        add(object -> contains(object, fieldName, value, casing));
        return this;
    }

    /** Negates the next condition. */
    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    private void add(Predicate<Object> condition) {
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
    }

    public RealmQuery<E> isEmpty(String fieldName) {
        add(object -> {
            for (Object value : RealmStore.values(object, fieldName)) {
                if (value != null && !"".equals(value)) {
                    return false;
                }
            }
            return true;
        });
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : store.all(type)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    /** The first match, or null when nothing matches. */
    public E findFirst() {
        for (E object : store.all(type)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    private boolean matches(Object object) {
        for (Predicate<Object> condition : conditions) {
            if (!condition.test(object)) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(Object object, String fieldName, String value, Case casing) {
        for (Object found : RealmStore.values(object, fieldName)) {
            if (value == null ? found == null
                    : casing == Case.INSENSITIVE ? value.equalsIgnoreCase((String) found) : value.equals(found)) {
                return true;
            }
        }
        return false;
    }
}
