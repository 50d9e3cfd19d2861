// Stand-in for Realm (io.realm): the list of objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects;

    RealmResults(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public E first() {
        if (objects.isEmpty()) {
            throw new IndexOutOfBoundsException("No results");
        }
        return objects.get(0);
    }

    public E last() {
        if (objects.isEmpty()) {
            throw new IndexOutOfBoundsException("No results");
        }
        return objects.get(objects.size() - 1);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    /** A new sorted list; values are Comparable, nulls come first in ascending order. */
    public RealmResults<E> sort(final String field, Sort order) {
        Comparator<E> comparator = new Comparator<E>() {
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) RealmQuery.fieldValue(a, field);
                Object y = RealmQuery.fieldValue(b, field);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return x.compareTo(y);
            }
        };
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, order == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        return new RealmResults<>(sorted);
    }

    /** Removes these objects from the store; this list is then empty. */
    public void deleteAllFromRealm() {
        // Needs no open transaction here, where Realm throws IllegalStateException outside one.
        for (E object : objects) {
            Realm.remove(object);
        }
        objects.clear();
    }
}
