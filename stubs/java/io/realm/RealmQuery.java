/*
 * Stand-in for io.realm.RealmQuery (Realm Java), which cannot run on this host (native Android
 * code only). Written from the app's callers.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored objects of one model class.
 */
public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<E>();
        for (RealmObject object : store.list(clazz)) {
            found.add(clazz.cast(object));
        }
        return new RealmResults<E>(store, clazz, found);
    }

    /**
     * The first stored object, or null when there is none.
     */
    public E findFirst() {
        List<RealmObject> list = store.list(clazz);
        return list.isEmpty() ? null : clazz.cast(list.get(0));
    }
}
