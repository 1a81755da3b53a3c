/*
 * Stand-in for io.realm.Realm (Realm Java). Realm stores objects through native code built only
 * for Android devices (librealm-jni.so) and needs its Gradle bytecode transformer, so it cannot
 * run on this host (a JVM running Robolectric). Written from the app's callers: the objects live
 * in memory, shared by every instance, and each commit writes them to the configuration's file,
 * from which they are read again after the app restarts.
 */
package io.realm;

import java.io.Closeable;

/**
 * A handle on the default Realm. Stored objects are the ones handed out: changing one through its
 * setters inside a transaction changes what is stored, and commitTransaction saves it.
 */
public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;
    /** The default configuration's objects; read from its file on the first getDefaultInstance. */
    private static RealmStore defaultStore;

    private final RealmStore store;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Called once as the app starts; the next getDefaultInstance reads the objects from the file.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
        defaultStore = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        if (defaultStore == null) {
            defaultStore = RealmStore.load(defaultConfiguration.file);
        }
        return new Realm(defaultStore);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        store.save();
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(store, clazz);
    }

    /**
     * Stores the object and returns it.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.list(object.getClass()).add(object);
        return object;
    }

    /**
     * Returns a stored object as it is (its changes are saved by the commit); stores any other
     * object. The app's models have no primary key, so there is nothing to match and replace.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        for (RealmObject stored : store.list(object.getClass())) {
            if (stored == object) {
                return object;
            }
        }
        return copyToRealm(object);
    }

    @Override
    public void close() {
    }
}
