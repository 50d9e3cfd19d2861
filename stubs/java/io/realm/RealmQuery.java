// Stand-in for Realm (io.realm): a query over the stored objects of one class, matching fields read by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(RealmObject object);
    }

    private final Class<E> clazz;
    /** Conditions within a group are AND-ed; or() starts the next group, and groups are OR-ed. */
    private final List<List<Condition>> groups = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equal(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equal(field, value);
    }

    /** Substring match on the field's value as text. */
    public RealmQuery<E> contains(final String field, final String value) {
        // Matches a field of any type by its text, where Realm allows contains only on String
        // fields.
        return add(new Condition() {
            public boolean matches(RealmObject object) {
                Object fieldValue = fieldValue(object, field);
                return fieldValue != null && String.valueOf(fieldValue).contains(value);
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    /** The matching objects in insertion order. */
    public RealmResults<E> findAll() {
        // A snapshot: objects stored or removed later don't change it, unlike Realm's live
        // results.
        List<E> found = new ArrayList<>();
        for (E object : Realm.objectsOf(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return findAll().size();
    }

    private RealmQuery<E> equal(final String field, final Object value) {
        return add(new Condition() {
            public boolean matches(RealmObject object) {
                return Objects.equals(fieldValue(object, field), value);
            }
        });
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    private boolean matches(RealmObject object) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                all = all && condition.matches(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** The value of the named field (a Kotlin property's private backing field), searched up the class tree. */
    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + object.getClass().getName());
    }
}
