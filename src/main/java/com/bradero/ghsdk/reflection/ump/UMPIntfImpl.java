/*
 * Acts as the InvocationHandler behind dynamic proxies for the UMP consent callbacks, turning each
 * callback into a Types.ResultCode passed to an IOnCompleteListener. invoke dispatches by method
 * name. Consent-info update success, update failure and form dismissal each get a handler, and any
 * other method goes to Refl.invokeObjectMethod. Each handler validates the proxied arguments. When
 * a UMP FormError is present, the handler wraps it in the nested FormError class to read its code
 * and message, then maps it to a result code. Unexpected arguments and reflection failures are
 * reported as Unknown.
 */
package com.bradero.ghsdk.reflection.ump;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Types;
import com.bradero.ghsdk.reflection.Refl;
import com.bradero.ghsdk.reflection.ReflException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UMPIntfImpl implements InvocationHandler {
    public interface IOnCompleteListener {
        void onCompleted(Types.ResultCode resultCode);
    }

    public UMPIntfImpl(IOnCompleteListener onCompleteListener) {
        _onCompleteListener = onCompleteListener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();

        Logger.debug(_tag, "invoke: dispatching " + methodName);
        // Dispatch uses the method name alone, so any proxied method with one of these three names
        // reaches the matching handler whatever interface declares it.
        switch(methodName)
        {
            case "onConsentInfoUpdateSuccess":
                return invokeOnConsentInfoUpdateSuccess(args);
            case "onConsentInfoUpdateFailure":
                return invokeOnConsentInfoUpdateFailure(args);
            case "onConsentFormDismissed":
                return invokeOnConsentFormDismissed(args);
            default:
                return Refl.invokeObjectMethod(proxy, method, args);
        }
    }

    private Object invokeOnConsentInfoUpdateSuccess(Object[] args) {
        Logger.debug(_tag, "invokeOnConsentInfoUpdateSuccess: called");
        try{
            // The success callback takes no parameters, and a proxy passes a null argument array
            // for such a call; any non-null array is treated as unexpected.
            if (args != null) {
                Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            _onCompleteListener.onCompleted(Types.ResultCode.Success);

            return null;
        } catch (ReflException ex) {

            Logger.error(_tag, "invokeOnConsentInfoUpdateSuccess: exception caught");
            Refl.LogException(ex);

            _onCompleteListener.onCompleted(Types.ResultCode.Unknown);

            return null;
        }
    }

    private Object invokeOnConsentInfoUpdateFailure(Object[] args) {
        Logger.debug(_tag, "invokeOnConsentInfoUpdateFailure: called");
        try{
            Class<?> aFormError = Refl.getClass("com.google.android.ump.FormError");
            // The failure callback must carry exactly one FormError; a missing or mistyped
            // argument is reported as Unknown rather than going through the error-code mapping.
            if (args == null || args.length != 1 || !aFormError.isInstance(args[0])) {
                Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            FormError formError = new FormError(args[0]);
            Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: " + formError);

            _onCompleteListener.onCompleted(formError.toResultCode());

            return null;
        } catch (Exception ex) {

            Logger.error(_tag, "invokeOnConsentInfoUpdateFailure: exception caught");
            Refl.LogException(ex);

            _onCompleteListener.onCompleted(Types.ResultCode.Unknown);

            return null;
        }
    }

    private Object invokeOnConsentFormDismissed(Object[] args) {
        Logger.debug(_tag, "invokeOnConsentFormDismissed: called");
        try{
            Class<?> aFormError = Refl.getClass("com.google.android.ump.FormError");
            // Unlike the failure callback, a null argument is accepted here and maps to Success;
            // only a non-null value of the wrong type is rejected.
            if (args == null || args.length != 1 || (args[0] != null && !aFormError.isInstance(args[0]))) {

                Logger.error(_tag, "invokeOnConsentFormDismissed: unexpected arguments");
                throw new ReflException("unexpected arguments");
            }

            if (args[0] != null) {

                FormError formError = new FormError(args[0]);
                Logger.error(_tag, "invokeOnConsentFormDismissed: " + formError);

                _onCompleteListener.onCompleted(formError.toResultCode());
            }
            else
                _onCompleteListener.onCompleted(Types.ResultCode.Success);

            return null;
        }
        catch(Exception ex)
        {
            Logger.error(_tag, "invokeOnConsentFormDismissed: exception caught");
            Refl.LogException(ex);

            _onCompleteListener.onCompleted(Types.ResultCode.Unknown);

            return null;
        }
    }

    private static class FormError {
        private final int _code;
        private final String _message;

        /**
         * Reads the code and message eagerly through reflection; a failed lookup, invocation or
         * unboxing cast propagates to the calling handler, whose catch reports Unknown.
         */
        FormError(Object formError) throws ReflException, InvocationTargetException, IllegalAccessException {
            Class<?> aFormError = Refl.getClass("com.google.android.ump.FormError");
            _code = (int)Refl.getMethod(aFormError, "getErrorCode").invoke(formError);
            _message = (String)Refl.getMethod(aFormError, "getMessage").invoke(formError);
        }

        @Override
        public String toString() {
            return "code: '" + _code + "', message: '" + _message + "'";
        }

        public Types.ResultCode toResultCode(){
            // Only error code 2 is singled out, as NetworkError; every other code, for example 1
            // or 3, becomes ConsentDialogError.
            switch(_code){
                case 2: return Types.ResultCode.NetworkError;
                default: return Types.ResultCode.ConsentDialogError;
            }
        }
    }

    /**
     * Receives the result code of each handled callback; set only in the constructor.
     */
    private final IOnCompleteListener _onCompleteListener;
    private final static String _tag = "ump-intf-impl";
}
