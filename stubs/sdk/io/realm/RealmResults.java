// Stand-in for Realm's RealmResults class: the real library (io.realm:realm-android-library) needs its
// native library and annotation processor, which the JVM under Robolectric does not have.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The result of a query: the stored objects themselves (not copies), as a read-only list.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * The results sorted ascending by the named field.
     */
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * The results sorted by the named field, whose values must be Comparable.
     */
    public RealmResults<E> sort(final String fieldName, final Sort sortOrder) {
        List<E> sorted = new ArrayList<E>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E left, E right) {
                Comparable l = (Comparable) Realm.valueOf(left, fieldName);
                Comparable r = (Comparable) Realm.valueOf(right, fieldName);
                int result;
                if (l == null || r == null) {
                    result = l == null ? (r == null ? 0 : -1) : 1;
                } else {
                    result = l.compareTo(r);
                }
                return sortOrder == Sort.DESCENDING ? -result : result;
            }
        });
        return new RealmResults<E>(sorted);
    }

    /**
     * The first object. Throws IndexOutOfBoundsException when there is none.
     */
    public E first() {
        return items.get(0);
    }
}
