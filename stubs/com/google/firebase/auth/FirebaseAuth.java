/*
 * Stand-in for Firebase Authentication (a sign-in service that no registry here serves): only the
 * members the app calls, working in memory for the life of the application process.
 */
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Application application;
    private final Map<String, String[]> verifications = new HashMap<>();
    private final Map<String, Integer> sends = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    /** One instance for each application process, as Firebase keeps one per app. */
    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        // The task is already complete when returned, unlike Firebase, which completes it after a
        // network round trip.
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String[] sent = verifications.get(credential.verificationId);
        if (sent != null && sent[1].equals(credential.getSmsCode())) {
            currentUser = users.computeIfAbsent(sent[0], FirebaseUser::new);
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The verification code is invalid."));
        }
        return source.getTask();
    }

    /** Counts one more send to phoneNumber and returns how many there have been. */
    int countSend(String phoneNumber) {
        return sends.merge(phoneNumber, 1, Integer::sum);
    }

    void addVerification(String verificationId, String phoneNumber, String code) {
        verifications.put(verificationId, new String[]{phoneNumber, code});
    }
}
