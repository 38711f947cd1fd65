// Stand-in for the Bmob SDK's entry point: an in-memory backend, one table per BmobObject subclass (by simple class name), kept for the life of the process.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bmob {
    static final Map<String, List<BmobObject>> TABLES = new HashMap<>();
    static long sSeq;
    private static Context sContext;

    /** Starts an empty store; calling it again empties every table. */
    public static void initialize(Context context, String appId) {
        synchronized (TABLES) {
            sContext = context;
            TABLES.clear();
        }
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    static List<BmobObject> table(Class<?> type) {
        List<BmobObject> t = TABLES.get(type.getSimpleName());
        if (t == null) TABLES.put(type.getSimpleName(), t = new ArrayList<>());
        return t;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Object value(Object o, String key) {
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(key);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T o) {
        try {
            Constructor<?> k = o.getClass().getDeclaredConstructor();
            k.setAccessible(true);
            Object c = k.newInstance();
            for (Class<?> t = o.getClass(); t != Object.class; t = t.getSuperclass()) {
                for (Field f : t.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(c, f.get(o));
                }
            }
            return (T) c;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
