package com.bradero.ghsdk.reflection.tasks;

/**
 * Receives a completed Task: the result when success is true, else the exception.
 */
public interface IOnCompleteListener {
    /**
     * On success e is null, and on failure result is null.
     */
    void onComplete(boolean success, Object result, Exception e);
}
