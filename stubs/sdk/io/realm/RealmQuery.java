// Stand-in for Realm's RealmQuery class: the real library (io.realm:realm-android-library) needs its
// native library and annotation processor, which the JVM under Robolectric does not have.
package io.realm;

import java.util.List;

/**
 * A query over all stored objects of one class.
 */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * The number of stored objects of the class.
     */
    public long count() {
        return Realm.snapshot(clazz).size();
    }

    /**
     * The stored objects of the class, in insertion order.
     */
    public RealmResults<E> findAll() {
        List<E> all = Realm.snapshot(clazz);
        return new RealmResults<E>(all);
    }
}
