/*
 * Stand-in for Firebase Authentication (a sign-in service that no registry here serves): only the
 * members the app calls, working in memory for the life of the application process.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    /** The log tag under which each code is "sent", in place of an SMS. */
    public static final String SMS_TAG = "FirebaseAuthSms";
    /** How many codes one number may be sent before the service refuses it. */
    static final int QUOTA = 5;

    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider();
    }

    /** Like the service, refuses a credential without the id that onCodeSent gave. */
    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null) {
            throw new IllegalArgumentException("A credential needs a verification id.");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** Answers on the main thread after the call returns, as the service does. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        // timeout, unit, activity and token are ignored, unlike Firebase, which times out and may
        // call onVerificationCompleted without a code.
        Handler main = new Handler(Looper.getMainLooper());
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]+")) {
            final FirebaseException e = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect.");
            main.post(() -> callbacks.onVerificationFailed(e));
            return;
        }
        // Counts this call first, so the sixth send to a number fails; counts never reset.
        if (auth.countSend(phoneNumber) > QUOTA) {
            main.post(() -> callbacks.onVerificationFailed(
                    new FirebaseTooManyRequestsException("Too many codes were sent to " + phoneNumber + ".")));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        auth.addVerification(verificationId, phoneNumber, code);
        Log.i(SMS_TAG, "Your verification code for " + phoneNumber + " is " + code);
        main.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
