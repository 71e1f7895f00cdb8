/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * The objects of one Realm, by class, in insertion order. The stored objects are the live ones:
 * setters called on them change the store. There is one store per directory.
 */
final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();

    static synchronized RealmStore forDirectory(String directory) {
        RealmStore store = STORES.get(directory);
        if (store == null) {
            store = new RealmStore();
            STORES.put(directory, store);
        }
        return store;
    }

    synchronized <E> List<E> all(Class<E> type) {
        List<E> result = new ArrayList<>();
        for (RealmObject object : list(type)) {
            result.add(type.cast(object));
        }
        return result;
    }

    private List<RealmObject> list(Class<?> type) {
        List<RealmObject> list = objects.get(type);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(type, list);
        }
        return list;
    }

    /**
     * Returns the stored object for the given one: itself when it is stored already, else a stored
     * copy of it and of the objects it links to. With update, a stored object with the same
     * primary key takes the given object's values; without, such an object is an error.
     */
    synchronized <E> E manage(E object, boolean update) {
        return manage(object, update, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <E> E manage(E object, boolean update, Map<Object, Object> copies) {
        if (object == null) {
            return null;
        }
        RealmObject given = (RealmObject) object;
        if (given.store == this) {
            return object;
        }
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        Class<?> type = object.getClass();
        RealmObject target = null;
        Field primaryKey = primaryKey(type);
        if (primaryKey != null) {
            Object key = get(primaryKey, object);
            for (RealmObject stored : list(type)) {
                if (key != null && key.equals(get(primaryKey, stored))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    target = stored;
                }
            }
        }
        if (target == null) {
            target = newInstance(type);
            target.store = this;
            list(type).add(target);
        }
        copies.put(object, target);
        for (Field field : fields(type)) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = manage(value, update, copies);
            } else if (field.getType() == RealmList.class) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<Object>) value) {
                        list.add(element instanceof RealmObject ? manage(element, update, copies) : element);
                    }
                }
                list.store = this;
                value = list;
            }
            set(field, target, value);
        }
        return (E) target;
    }

    /**
     * A detached deep copy: the copy and the objects it links to are not stored, and changes to
     * them reach the store only through copyToRealmOrUpdate.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E detach(E object, Map<Object, Object> copies) {
        if (object == null) {
            return null;
        }
        if (copies.containsKey(object)) {
            return (E) copies.get(object);
        }
        RealmObject copy = newInstance(object.getClass());
        copies.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                value = detach(value, copies);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<Object>) value) {
                    list.add(element instanceof RealmObject ? detach(element, copies) : element);
                }
                value = list;
            }
            set(field, copy, value);
        }
        return (E) copy;
    }

    /**
     * Removes the object from the store, from every stored list holding it and from every stored
     * link to it.
     */
    synchronized void delete(RealmObject object) {
        list(object.getClass()).remove(object);
        object.store = null;
        for (List<RealmObject> stored : objects.values()) {
            for (RealmObject other : stored) {
                for (Field field : fields(other.getClass())) {
                    Object value = get(field, other);
                    if (value == object) {
                        set(field, other, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(element -> element == object);
                    }
                }
            }
        }
    }

    /** The persisted fields: every non-static, non-transient field below RealmObject. */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != RealmObject.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The value of a field path such as "exposures.status": every value it reaches, one for each
     * element of a list on the way.
     */
    static List<Object> values(Object object, String path) {
        List<Object> values = new ArrayList<>();
        values.add(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                if (value == null) {
                    continue;
                }
                Object fieldValue = get(field(value.getClass(), name), value);
                if (fieldValue instanceof List) {
                    next.addAll((List<?>) fieldValue);
                } else {
                    next.add(fieldValue);
                }
            }
            values = next;
        }
        return values;
    }

    private static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name + " in " + type.getSimpleName());
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static RealmObject newInstance(Class<?> type) {
        try {
            return (RealmObject) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a public no-argument constructor: " + type, e);
        }
    }
}
