// Stand-in for the Xposed framework API, which no registry serves here: only the members that the
// module calls, so that it builds and runs outside a device.
package de.robv.android.xposed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class XposedHelpers {

    public static Class<?> findClass(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            // Xposed throws its own XposedHelpers.ClassNotFoundError here, not
            // NoClassDefFoundError.
            throw new NoClassDefFoundError(className);
        }
    }

    /** The last argument is the callback; the ones before it are the parameter types. */
    public static void findAndHookMethod(String className, ClassLoader classLoader, String methodName,
                                         Object... parameterTypesAndCallback) {
        Class<?> clazz = findClass(className, classLoader);
        int count = parameterTypesAndCallback.length - 1;
        Class<?>[] types = new Class<?>[count];
        for (int i = 0; i < count; i++) {
            Object type = parameterTypesAndCallback[i];
            types[i] = type instanceof String ? findClass((String) type, classLoader) : (Class<?>) type;
        }
        try {
            clazz.getDeclaredMethod(methodName, types);
        } catch (NoSuchMethodException e) {
            throw new NoSuchMethodError(className + "#" + methodName + Arrays.toString(types));
        }
        XposedBridge.hook(clazz, methodName, (XC_MethodHook) parameterTypesAndCallback[count]);
    }

    public static Object getObjectField(Object obj, String fieldName) {
        try {
            return findField(obj.getClass(), fieldName).get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalAccessError(e.getMessage());
        }
    }

    public static int getIntField(Object obj, String fieldName) {
        // Xposed reads the field with getInt. This stub unboxes an Integer instead, so byte, short
        // and char fields fail with a ClassCastException.
        return (Integer) getObjectField(obj, fieldName);
    }

    /** Calls the static method of that name that takes as many arguments. */
    public static Object callStaticMethod(Class<?> clazz, String methodName, Object... args) {
        // Unlike Xposed, methods are matched by name and argument count without checking argument
        // types. What the method throws comes wrapped in RuntimeException, not
        // InvocationTargetError.
        for (Method method : clazz.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalAccessError(e.getMessage());
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                }
            }
        }
        throw new NoSuchMethodError(clazz.getName() + "#" + methodName);
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldError(clazz.getName() + "#" + fieldName);
    }
}
