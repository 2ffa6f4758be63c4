// Stand-in for the Realm database: a process-wide in-memory object store keyed by class.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    /** Stored objects by class, in creation order. Guarded by itself. */
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();

    /** Instances on one thread share one Realm, so the write-transaction flag is per thread. */
    private static final ThreadLocal<Boolean> IN_TRANSACTION = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /** Writes apply to the store at once; the transaction only marks this thread as writing. */
    public void beginTransaction() {
        IN_TRANSACTION.set(true);
    }

    public void commitTransaction() {
        IN_TRANSACTION.set(false);
    }

    public boolean isInTransaction() {
        return IN_TRANSACTION.get();
    }

    @Override
    public void close() {
    }

    public void deleteAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        synchronized (STORE) {
            List<Object> objects = STORE.get(clazz);
            if (objects == null) {
                objects = new ArrayList<>();
                STORE.put(clazz, objects);
            }
            objects.add(object);
        }
        return object;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Runs the transaction in its own write transaction, then reports the outcome on the main
     * thread.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        boolean wasInTransaction = IN_TRANSACTION.get();
        Throwable failure = null;
        IN_TRANSACTION.set(true);
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            failure = e;
        } finally {
            IN_TRANSACTION.set(wasInTransaction);
        }
        final Throwable error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            }
        });
    }

    /** Snapshot of the stored objects of one class. */
    static List<Object> objectsOf(Class<?> clazz) {
        synchronized (STORE) {
            List<Object> objects = STORE.get(clazz);
            return objects == null ? new ArrayList<>() : new ArrayList<>(objects);
        }
    }

    static void remove(Object object) {
        synchronized (STORE) {
            List<Object> objects = STORE.get(object.getClass());
            if (objects != null) {
                for (int i = 0; i < objects.size(); i++) {
                    if (objects.get(i) == object) {
                        objects.remove(i);
                        return;
                    }
                }
            }
        }
    }
}
