package com.bradero.ghsdk.reflection;

import com.bradero.ghsdk.Logger;

import java.lang.reflect.Method;

/**
 * Reflection helpers for SDKs that may be missing at run time: a missing class or method is
 * reported as a ReflException.
 */
public class Refl {
    public static Class<?> getClass(String className) throws ReflException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is dropped, and only the class name reaches the message.
            throw new ReflException("class not found: " + className);
        }
    }

    public static Method getMethod(Class<?> aClass, String methodName, Class<?>... parameterTypes) throws ReflException {
        try {
            // Finds public methods only, inherited ones included, and the parameter types must
            // match exactly.
            return aClass.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new ReflException("method not found: " + aClass.getName() + "." + methodName);
        }
    }

    public static void LogException(Exception e) {
        Logger.error(_tag, e.toString());
    }

    /**
     * Answers the Object methods that a dynamic proxy receives besides its interface's own.
     */
    public static Object invokeObjectMethod(Object proxy, Method method, Object[] args) throws ReflException {
        switch (method.getName()) {
            case "equals":
                // A proxy is equal only to itself, the same as Object's default equals.
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                // Same shape as Object.toString, but uses the identity hash so that it agrees with
                // hashCode.
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            default:
                // Any other method that reaches here is one the proxy's handler did not answer.
                throw new ReflException("unexpected method: " + method.getName());
        }
    }

    private final static String _tag = "refl";
}
