// Stand-in for Realm (io.realm): the handle on a small in-memory object store that starts empty for each new Application.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    /** Stored objects per class, in insertion order; every access holds this map's lock. */
    private static final Map<Class<?>, List<RealmObject>> STORE = new LinkedHashMap<>();
    private static Context lastApplication;

    /** Clears the store when the application differs from the one seen last (a new Robolectric test). */
    public static void init(Context context) {
        Context application = context.getApplicationContext();
        synchronized (STORE) {
            if (application != lastApplication) {
                STORE.clear();
                lastApplication = application;
            }
        }
    }

    /**
     * Works even before init, where Realm throws IllegalStateException if init was never called.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Keeps the data: it lives as long as the Application. */
    public void close() {
    }

    public <T extends RealmObject> RealmQuery<T> where(Class<T> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Transactions check nothing and roll nothing back, where Realm refuses writes made outside
     * one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /** Stores the object itself (once, however often it is stored) and returns it. */
    public <T extends RealmObject> T copyToRealm(T object) {
        // Later edits to the caller's object show in the store, unlike the managed copy Realm
        // returns.
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(object.getClass());
            if (objects == null) {
                objects = new ArrayList<>();
                STORE.put(object.getClass(), objects);
            }
            if (indexOf(objects, object) < 0) {
                objects.add(object);
            }
        }
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    /** A copy of the stored objects of this class, in insertion order. */
    @SuppressWarnings("unchecked")
    static <T extends RealmObject> List<T> objectsOf(Class<T> clazz) {
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(clazz);
            return objects == null ? new ArrayList<T>() : new ArrayList<>((List<T>) objects);
        }
    }

    static void remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> objects = STORE.get(object.getClass());
            int index = objects == null ? -1 : indexOf(objects, object);
            if (index >= 0) {
                objects.remove(index);
            }
        }
    }

    private static int indexOf(List<RealmObject> objects, RealmObject object) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i) == object) {
                return i;
            }
        }
        return -1;
    }
}
