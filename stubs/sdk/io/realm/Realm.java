// Stand-in for Realm's Realm class: the real library (io.realm:realm-android-library) needs its
// native library and annotation processor, which the JVM under Robolectric does not have.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory object store, shared by the whole process. It keeps its own copies of the objects
 * put in; queries hand out those stored objects, and copyFromRealm hands out detached copies.
 * Writes take effect at once; a transaction keeps the lists as they were at its start, which
 * cancelTransaction puts back.
 */
public class Realm {
    /** Stored objects per class, in insertion order. Guarded by itself. */
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<Class<?>, List<RealmObject>>();

    /** The store's lists when this instance's open transaction began; null outside one. */
    private Map<Class<?>, List<RealmObject>> before;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
        synchronized (STORE) {
            before = new HashMap<Class<?>, List<RealmObject>>();
            for (Map.Entry<Class<?>, List<RealmObject>> entry : STORE.entrySet()) {
                before.put(entry.getKey(), new ArrayList<RealmObject>(entry.getValue()));
            }
        }
    }

    public void commitTransaction() {
        before = null;
    }

    public boolean isInTransaction() {
        return before != null;
    }

    /** Puts the lists back as they were when the transaction began. */
    public void cancelTransaction() {
        synchronized (STORE) {
            STORE.clear();
            STORE.putAll(before);
        }
        before = null;
    }

    /**
     * An instance holds nothing of its own here (the store is shared), so nothing to release.
     */
    public void close() {
    }

    /**
     * A query over the stored objects of the class.
     */
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(clazz);
    }

    /**
     * Stores a copy of object. If its class has a @PrimaryKey field and an
     * object with an equal key is stored, that one is replaced in place; otherwise the copy is
     * added at the end. Returns the stored copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        E copy = copy(object);
        Field key = primaryKey(clazz);
        synchronized (STORE) {
            List<RealmObject> list = STORE.get(clazz);
            if (list == null) {
                list = new ArrayList<RealmObject>();
                STORE.put(clazz, list);
            }
            if (key != null) {
                Object keyValue = get(key, copy);
                for (int i = 0; i < list.size(); i++) {
                    Object stored = get(key, list.get(i));
                    if (keyValue == null ? stored == null : keyValue.equals(stored)) {
                        list.set(i, copy);
                        return copy;
                    }
                }
            }
            list.add(copy);
        }
        return copy;
    }

    /**
     * Detached copies of the given objects, in a new modifiable list.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<E>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    /**
     * Removes every stored object of the class.
     */
    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    /**
     * The stored objects of the class, as a new list.
     */
    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
        synchronized (STORE) {
            List<RealmObject> list = STORE.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) (List<?>) list);
        }
    }

    /**
     * Removes this very object (by identity) from the store.
     */
    static void remove(RealmObject object) {
        synchronized (STORE) {
            List<RealmObject> list = STORE.get(object.getClass());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        return;
                    }
                }
            }
        }
        throw new IllegalStateException("Object is not stored in Realm: " + object);
    }

    /**
     * The value of the named field of object (declared in its class or a superclass).
     */
    static Object valueOf(RealmObject object, String fieldName) {
        for (Class<?> type = object.getClass(); type != RealmObject.class; type = type.getSuperclass()) {
            try {
                return get(type.getDeclaredField(fieldName), object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> type = clazz; type != RealmObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Object get(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new instance of the object's class (by its no-argument constructor) with every instance
     * field copied.
     */
    private static <E extends RealmObject> E copy(E object) {
        try {
            @SuppressWarnings("unchecked")
            Class<E> clazz = (Class<E>) object.getClass();
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = constructor.newInstance();
            for (Class<?> type = clazz; type != RealmObject.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalStateException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}
