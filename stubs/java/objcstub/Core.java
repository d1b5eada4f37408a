// Stand-in for the native core library (not in the tree): the shared handle table and the calls
// that native code makes back into Java. Every objcstub.Shadow<X> answers objc class X's natives, is
// listed in src/test/resources/robolectric.properties, and extends the shadow of X's nearest shadowed
// superclass (ShadowJNIObject at the root), as Robolectric needs.
package objcstub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import objc.jnisupport.jni.JNIObject;

public final class Core {
    private Core() {}

    /** The native objects: each gets a long handle, as a pointer would. 0 stays "no object". */
    private static final Map<Long, Object> heap = new HashMap<>();
    private static long next = 1;
    private static int nextConstant = 1;
    /** Observed handles: handle to (notification to the helpers that asked for it). */
    private static final Map<Long, Map<String, List<Object>>> observers = new HashMap<>();

    public static synchronized long put(Object state) {
        heap.put(next, state);
        return next++;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(long ptr) {
        return (T) heap.get(ptr);
    }

    public static synchronized void free(long ptr) {
        heap.remove(ptr);
        observers.remove(ptr);
    }

    public static long[] handles(List<Long> ptrs) {
        long[] out = new long[ptrs.size()];
        for (int i = 0; i < out.length; i++) out[i] = ptrs.get(i);
        return out;
    }

    /** Fills a class's public static constants as configure() does: strings equal their names, ints are distinct. */
    public static void configure(Class<?> cls) {
        try {
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || !Modifier.isPublic(m) || Modifier.isFinal(m)) continue;
                if (f.getType() == String.class) f.set(null, f.getName());
                else if (f.getType() == int.class) f.setInt(null, nextConstant++);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls JNIObject's private static tryCallCallbackFromObjC overload that matches the arguments. */
    public static void callback(long callbackPtr, Object... args) {
        Class<?>[] types = new Class<?>[args.length + 1];
        Object[] values = new Object[args.length + 1];
        types[0] = long.class;
        values[0] = callbackPtr;
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            types[i + 1] = a instanceof Long ? long.class : a instanceof Integer ? int.class
                    : a instanceof Double ? double.class : a instanceof Boolean ? boolean.class : long[].class;
            values[i + 1] = a;
        }
        invoke(JNIObject.class, null, "tryCallCallbackFromObjC", types, values);
    }

    /** Calls a private ...FromObjC entry point, static (target is a Class) or on a peer. */
    public static Object fromObjC(Object target, String name, Class<?>[] types, Object... args) {
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        return invoke(cls, target instanceof Class ? null : target, name, types, args);
    }

    private static Object invoke(Class<?> cls, Object target, String name, Class<?>[] types, Object[] args) {
        try {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    Method m = c.getDeclaredMethod(name, types);
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (NoSuchMethodException e) {
                    // declared higher up
                }
            }
            throw new NoSuchMethodException(cls.getName() + "." + name);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Java peer that native code finds for a handle (JNIObject.getRegisteredObjectFromObjC). */
    public static Object peer(long ptr) {
        return fromObjC(JNIObject.class, "getRegisteredObjectFromObjC", new Class<?>[]{long.class}, ptr);
    }

    public static synchronized void observe(long ptr, String notification, Object helper, boolean on) {
        List<Object> list = observers.computeIfAbsent(ptr, k -> new HashMap<>()).computeIfAbsent(notification, k -> new ArrayList<>());
        list.remove(helper);
        if (on) list.add(helper);
    }

    /** A watched value of handle ptr changed: tell each HWObserverHelper that enabled it. */
    public static void changed(long ptr, String notification) {
        List<Object> list;
        synchronized (Core.class) {
            Map<String, List<Object>> byName = observers.get(ptr);
            list = byName == null || byName.get(notification) == null ? new ArrayList<>() : new ArrayList<>(byName.get(notification));
        }
        for (Object helper : list)
            fromObjC(helper, "notifyObserversFromObjC", new Class<?>[]{long.class, String.class}, ptr, notification);
    }
}
