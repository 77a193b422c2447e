/*
 * Serves as the InvocationHandler behind a dynamic proxy for the Play services Task completion
 * callback, turning the raw Task into a call on an IOnCompleteListener. invoke routes onComplete
 * to invokeOnComplete and hands every other proxied method to Refl.invokeObjectMethod.
 * invokeOnComplete checks the argument and reads isSuccessful, then fetches either getResult or
 * getException. Any exception along the way is reported to the listener as a failure instead of
 * being thrown back through the proxy.
 */
package com.bradero.ghsdk.reflection.tasks;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Implementation of Task.OnCompleteListener which sends to you a simple boolean success flag and
 *  the exception or result object depending on the success flag value.
 */

public class OnCompleteListenerImpl implements InvocationHandler {
    private final IOnCompleteListener _onCompleteListener;

    public OnCompleteListenerImpl(IOnCompleteListener onCompleteListener) {
        _onCompleteListener = onCompleteListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();

        Logger.debug(_tag, "invoke: dispatching " + methodName);
        if (methodName.equals("onComplete")) {
            return invokeOnComplete(args);
        } else {
            return Refl.invokeObjectMethod(proxy, method, args);
        }
    }

    private Object invokeOnComplete(Object[] args) {
        Logger.debug(_tag, "invokeOnComplete: called");
        try{
            Class<?> aTask = Refl.getClass("com.google.android.gms.tasks.Task");
            // The callback must carry exactly one argument that is a Task; anything else,
            // including a null array, ends up in the catch below and reaches the listener as a
            // failure.
            if (args == null || args.length != 1 || !aTask.isInstance(args[0])) {
                Logger.error(_tag, "invokeOnComplete: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            Object task = args[0];
            Object isSuccessful = Refl.getMethod(aTask, "isSuccessful").invoke(task);
            // A null or non-Boolean value is rejected here because the unboxing cast below would
            // otherwise throw.
            if (!(isSuccessful instanceof Boolean)) {
                Logger.error(_tag, "invokeOnComplete: task.isSuccessful() returned null or a non-Boolean instance");
                throw new ReflException("task.isSuccessful() returned null or a non-Boolean instance");
            }

            boolean success = (boolean) isSuccessful;
            if (success) {
                Method mGetResult = Refl.getMethod(aTask, "getResult");
                final Object result = mGetResult.invoke(task);
                safelyInvokeOnCompleteListener(true, result, null);
            } else {
                Method mGetException = Refl.getMethod(aTask, "getException");
                // The result of getException is cast to Exception; a null there reaches the
                // listener as a null exception with success false.
                Exception exception = (Exception) mGetException.invoke(task);
                safelyInvokeOnCompleteListener(false, null, exception);
            }

            return null;
        } catch (Exception ex) {

            Logger.error(_tag, "invokeOnComplete: exception caught");
            Refl.LogException(ex);

            // Here the listener receives the exception from this method's own processing, not one
            // produced by the task.
            safelyInvokeOnCompleteListener(false, null, ex);
            return null;
        }

    }

    /**
     * Exceptions thrown by the listener are logged and not rethrown, so they do not propagate back
     * through the proxy to whoever called onComplete.
     */
    private <T> void safelyInvokeOnCompleteListener(boolean success, T result, Exception e) {
        try {
            _onCompleteListener.onComplete(success, result, e);
        }
        catch(Exception ex){
            Logger.error(_tag, "safelyInvokeOnCompleteListener: exception caught");
            Refl.LogException(ex);
        }
    }

    private final static String _tag = "on-complete-listener-impl";
}
