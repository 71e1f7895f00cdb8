/*
 * Stand-in for Realm (io.realm), whose Android native library can't load on a JVM: an in-memory
 * store that does the work the project asks of Realm. Not Realm's code.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A handle on the store of the default configuration. Objects read through it stay usable after
 * close. Transactions are not isolated: a change is visible at once.
 */
public class Realm implements Closeable {
    private static String directory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /** Keeps the store in the app's files directory. */
    public static synchronized void init(Context context) {
        directory = context.getFilesDir().getAbsolutePath();
    }

    static synchronized String directory() {
        if (directory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return directory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.setDefaultConfiguration(...) first.");
        }
        return new Realm(RealmStore.forDirectory(defaultConfiguration.directory));
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    @Override
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(store, type);
    }

    /** Stores a copy of the object (and of the objects it links to) and returns that copy. */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store.manage(object, false);
    }

    /** As copyToRealm, but a stored object with the same primary key is updated instead. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return store.manage(object, true);
    }

    public <E extends RealmObject> E createObject(Class<E> type) {
        return store.manage(type.cast(RealmStore.newInstance(type)), false);
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return store.detach(object, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        IdentityHashMap<Object, Object> copies = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(store.detach(object, copies));
        }
        return result;
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
