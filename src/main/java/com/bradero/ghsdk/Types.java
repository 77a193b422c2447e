/*
 * Lists the outcome codes that consent callbacks report back to listeners.
 */
package com.bradero.ghsdk;

public class Types {
    public enum ResultCode {
        Success,
        Unknown,
        NetworkError,
        ConsentDialogError
    }
}
