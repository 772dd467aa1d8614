// Stand-in for Realm's RealmObject class: the real library (io.realm:realm-android-library) needs its
// native library and annotation processor, which the JVM under Robolectric does not have.
package io.realm;

/**
 * Base class of stored model classes. Subclasses need a no-argument constructor.
 */
public abstract class RealmObject {

    /**
     * Removes this object from the store. It must be an object that the store
     * handed out (a query result), not a copy.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
