/*
 * Stand-in for io.realm.RealmResults (Realm Java), which cannot run on this host (native Android
 * code only). Written from the app's callers.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * The objects a query found, as a list.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> found;

    RealmResults(RealmStore store, Class<E> clazz, List<E> found) {
        this.store = store;
        this.clazz = clazz;
        this.found = found;
    }

    @Override
    public E get(int location) {
        return found.get(location);
    }

    @Override
    public int size() {
        return found.size();
    }

    /**
     * Removes these objects from the Realm; the results are empty afterwards. Returns false when
     * there was nothing to remove.
     */
    public boolean deleteAllFromRealm() {
        if (found.isEmpty()) {
            return false;
        }
        for (Iterator<RealmObject> stored = store.list(clazz).iterator(); stored.hasNext(); ) {
            RealmObject object = stored.next();
            for (E removed : found) {
                if (removed == object) {
                    stored.remove();
                    break;
                }
            }
        }
        found.clear();
        return true;
    }
}
