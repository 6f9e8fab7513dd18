/*
 * Holds two method lookups. invoke scans the declared methods of a class and its superclasses for
 * the first one with a matching name whose parameters accept the arguments. invokeWithTypes asks
 * the named class only, for the exact parameter types. Every other call method forwards to one of
 * these two. Field access walks the superclass chain. A null result therefore means a failure, a
 * void method, or a real null value, and callers cannot tell these apart.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflective calls on hidden platform members (SystemProperties, ServiceManager, hidden Wi-Fi
 * fields). A class name of null means the target's own class. Every failure returns null.
 */
public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /** Calls the method whose parameters accept the arguments (primitives by their boxes). */
    public static Object invoke(String className, Object target, String name, Object... args) {
        try {
            // With a null className, target must not be null. Otherwise the NullPointerException
            // is caught and the call returns null.
            Class<?> cls = className != null ? Class.forName(className) : target.getClass();
            int count = args == null ? 0 : args.length;
            // The first match found wins. Subclass methods are checked before superclass ones.
            // Among same-named overloads in one class, the order of getDeclaredMethods is
            // unspecified, so the overload picked is undefined.
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.getName().equals(name) && accepts(method.getParameterTypes(), args, count)) {
                        method.setAccessible(true);
                        // Static methods get a null receiver, so for them target only serves to
                        // find the class. A null args array counts as no arguments.
                        return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, count == 0 ? new Object[0] : args);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Calls the method with exactly these parameter types. */
    public static Object invokeWithTypes(String className, Object target, String name, Class<?>[] types, Object... args) {
        try {
            Class<?> cls = className != null ? Class.forName(className) : target.getClass();
            // Only the named class is searched, not its superclasses. The types must equal the
            // declared parameter types exactly.
            Method method = cls.getDeclaredMethod(name, types == null ? new Class<?>[0] : types);
            method.setAccessible(true);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The overloads without a types array go through invoke. The ones with a types array go
     * through invokeWithTypes.
     */
    public static Object invokeStatic(String className, Object target, String name, Object... args) {
        return invoke(className, target, name, args);
    }

    public static Object invokeStatic(String className, Object target, String name, Class<?>[] types, Object... args) {
        return invokeWithTypes(className, target, name, types, args);
    }

    public static Object invokeStaticTyped(String className, Object target, String name, Class<?>[] types, Object... args) {
        return invokeWithTypes(className, target, name, types, args);
    }

    public static Object invokeMethod(String className, Object target, String name, Object... args) {
        return invoke(className, target, name, args);
    }

    public static Object invokeMethod(String className, Object target, String name, Class<?>[] types, Object... args) {
        return invokeWithTypes(className, target, name, types, args);
    }

    public static Object invokeMethodWithTypes(String className, Object target, String name, Class<?>[] types, Object... args) {
        return invokeWithTypes(className, target, name, types, args);
    }

    public static Object callStatic(String className, Object target, String name, Class<?>[] types, Object... args) {
        return invokeWithTypes(className, target, name, types, args);
    }

    public static Object callMethod(String className, Object target, String name, Object... args) {
        return invoke(className, target, name, args);
    }

    /**
     * The single arg is wrapped as the only element, even when it is an array, because its static
     * type is Object.
     */
    public static Object callMethodWithArg(String className, Object target, String name, Object arg) {
        return invoke(className, target, name, arg);
    }

    /** Reads a field of the object's class or one of its superclasses. */
    public static Object getField(Object target, String name) {
        try {
            // Because field searches the hierarchy, an inherited private field is found too. For a
            // static field, get ignores the target.
            return field(target.getClass(), name).get(target);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object getFieldValue(Object target, String name) {
        return getField(target, name);
    }

    public static void setField(Object target, String name, Object value) {
        try {
            // Field.set unboxes a boxed value for a primitive field. A value of the wrong type is
            // only printed, not thrown.
            field(target.getClass(), name).set(target, value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The nearest declaration wins, so a subclass field hides a superclass field with the same
     * name.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args, int count) {
        // The arity must match exactly. A varargs method therefore expects its array as the last
        // argument.
        if (types.length != count) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            Class<?> type = types[i];
            if (type.isPrimitive()) {
                // A null cannot fill a primitive parameter, and the box must match exactly with no
                // widening. For example, an Integer 5 is rejected for a long parameter.
                if (args[i] == null || !box(type).isInstance(args[i])) {
                    return false;
                }
            } else if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        // Parameters are never void, so char is the only primitive left by the time this line is
        // reached.
        return Character.class;
    }
}
