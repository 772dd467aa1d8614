// Stand-in for the Realm RealmQuery class (the real library is not served by any registry; the
// app calls its methods by their obfuscated names, kept here).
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
     * count: the number of stored objects of the class.
     */
    public long a() {
        return Realm.snapshot(clazz).size();
    }

    /**
     * findAll: the stored objects of the class, in insertion order.
     */
    public RealmResults<E> b() {
        List<E> all = Realm.snapshot(clazz);
        return new RealmResults<E>(all);
    }
}
