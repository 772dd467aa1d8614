// Stand-in for the Realm RealmResults class (the real library is not served by any registry; the
// app calls its methods by their obfuscated names, kept here).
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
     * sort: the results sorted ascending by the named field.
     */
    public RealmResults<E> a(String fieldName) {
        return a(fieldName, Sort.ASCENDING);
    }

    /**
     * sort: the results sorted by the named field, whose values must be Comparable.
     */
    public RealmResults<E> a(final String fieldName, final Sort sortOrder) {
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
     * first: the first object. Throws IndexOutOfBoundsException when there is none.
     */
    public E a() {
        return items.get(0);
    }
}
