// Stand-in for the Realm RealmObject class (the real library is not served by any registry; the
// app calls its methods by their obfuscated names, kept here).
package io.realm;

/**
 * Base class of stored model classes. Subclasses need a no-argument constructor.
 */
public abstract class RealmObject {

    /**
     * deleteFromRealm: removes this object from the store. It must be an object that the store
     * handed out (a query result), not a copy.
     */
    public final void d() {
        Realm.remove(this);
    }
}
