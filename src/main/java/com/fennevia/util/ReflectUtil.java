package com.fennevia.util;

import java.lang.reflect.Method;

/**
 * Calls a method of an object by its name, with the given arguments; a missing method or a
 * failing call is logged and ignored.
 */
public class ReflectUtil {

    public static Object invoke(Object target, String methodName, Object... args) {
        // Walks up to Object, so inherited private methods are found. The first match on name and
        // argument count wins; argument types are not checked.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                    try {
                        // Lets private and protected methods be called.
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        Logger.error("ReflectUtil", methodName + ": " + e);
                        // A failing call is logged and returns null, the same as a void method.
                        return null;
                    }
                }
            }
        }
        Logger.error("ReflectUtil", "no method " + methodName);
        return null;
    }
}
