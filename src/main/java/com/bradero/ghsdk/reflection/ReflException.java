/*
 * A checked exception carrying only a message, thrown when reflection lookups fail.
 */
package com.bradero.ghsdk.reflection;

public class ReflException extends Exception {
    public ReflException(String message) {
        super(message);
    }
}
