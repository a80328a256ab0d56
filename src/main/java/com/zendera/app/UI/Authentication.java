/*
 * Signs a user in by phone number through Firebase phone verification, then sends them on to the
 * next screen. onCreate wires the views and the verification callbacks, and goes straight to
 * move() when a Firebase user is already signed in. Tapping getCode starts verification with the
 * spinner's country code in front of the typed number. The callbacks store the verification id and
 * resend token, or sign in directly when Firebase completes verification on its own. A successful
 * sign-in calls move(), which uses the saved "LoginStat" preference or a lookup under
 * Zendera/Users to choose userSection or EmailUpdate; the updateUI overloads all end in one switch
 * that toggles the phone form and the code section.
 */
package com.zendera.app.UI;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zendera.app.R;

import java.util.concurrent.TimeUnit;

public class Authentication extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "PhoneAuthActivity";

    /**
     * Bundle key under which mVerificationInProgress survives recreation of the activity.
     */
    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    /**
     * UI states passed to updateUI; only the switch there gives them meaning, and
     * STATE_INITIALIZED and STATE_SIGNIN_SUCCESS leave the screen unchanged.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;

    /**
     * Set by startPhoneNumberVerification and cleared in onVerificationCompleted; while it is
     * true, onStart and onRestoreInstanceState start verification again.
     */
    private boolean mVerificationInProgress = false;
    /**
     * Token from onCodeSent, passed to resendVerificationCode; it is null until a code has been
     * sent.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Id from onCodeSent that verifyPhoneNumberWithCode pairs with the code the user types.
     */
    private String mVerificationId;
    private FirebaseAuth mAuth;
    FirebaseUser userInstance;

    EditText phoneNumber, codeInput;
    Button getCode, signIn;
    TextView codeText, resendCode;
    ConstraintLayout codeSection, auth;
    ProgressDialog progressDialog;
    /**
     * countryCode is filled by the spinner listener and put in front of the typed number; login
     * holds the saved LoginStat value and is non-null once any screen has stored it.
     */
    String countryCode, login = null;
    Spinner spinner;
    String uid;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    FirebaseDatabase mref;
    DatabaseReference reference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // editor and preferences both point at the "User" preferences file; the login value read
        // here decides in move() whether the database lookup is skipped.
        editor = getSharedPreferences("User", MODE_PRIVATE).edit();
        preferences = getApplicationContext().getSharedPreferences("User", MODE_PRIVATE);
        login = preferences.getString("LoginStat", null);
        mref = FirebaseDatabase.getInstance();
        // Replaced in move() by the Zendera/Users path before it is ever read.
        reference = FirebaseDatabase.getInstance().getReference("Users");

        createDialog();

        // Asks for all four permissions at once if any one of them is missing. The request runs
        // asynchronously, so onCreate carries on with setup whatever the user answers, and 123 is
        // only the request code the system echoes back.
        if ((ContextCompat.checkSelfPermission(Authentication.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(Authentication.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(Authentication.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(Authentication.this, Manifest.permission.CALL_PHONE) !=
                        PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 123);
        }

        codeText = findViewById(R.id.codeText);
        codeSection = findViewById(R.id.codeSection);
        auth = findViewById(R.id.auth);
        codeInput = findViewById(R.id.codeInput);
        phoneNumber = findViewById(R.id.phoneNumber);
        getCode = findViewById(R.id.getCode);
        signIn = findViewById(R.id.signIn);
        spinner = findViewById(R.id.spinner);
        resendCode = findViewById(R.id.resendCode);

        // One listener, onClick, serves all three controls and tells them apart by identity.
        getCode.setOnClickListener(this);
        signIn.setOnClickListener(this);
        resendCode.setOnClickListener(this);

        mref = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
        userInstance = mAuth.getCurrentUser();
        reference = FirebaseDatabase.getInstance().getReference("Users");

        // A user already signed in to Firebase skips the phone form and goes straight to move(),
        // which may finish this activity while the rest of onCreate still runs.
        if (userInstance != null){
            uid = userInstance.getUid();

            if (uid != null){
                move();
            }
        }

        // Created before any verification can start, since startPhoneNumberVerification is only
        // reached from onClick, onStart and onRestoreInstanceState, all after onCreate returns.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);

                // Shows the detected SMS code in codeInput, then signs in with the credential
                // without the user pressing signIn.
                updateUI(STATE_VERIFY_SUCCESS, credential);
                mVerificationInProgress = false;
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Each failure shows the phone form again; an invalid number marks the field, and
                // any other failure but the quota is shown as a toast.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    phoneNumber.setError("Invalid phone number.");
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Log.d(TAG, "quota exceeded");
                } else {
                    Toast.makeText(Authentication.this, String.valueOf(e), Toast.LENGTH_LONG).show();
                }
                updateUI(STATE_VERIFY_FAILED);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Log.d(TAG, "onCodeSent:" + verificationId);

                // Kept for the signIn and resendCode buttons; a later onCodeSent, such as after a
                // resend, overwrites both.
                mVerificationId = verificationId;
                mResendToken = token;

                updateUI(STATE_CODE_SENT);
            }
        };

        // Country codes come from the numbers array resource, and the selected string is used as
        // it stands as the prefix of the number.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.numbers, R.layout.spinner_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        countryCode = (String) parent.getItemAtPosition(pos);

                        // The selected row view is cast to TextView so it can be recoloured, which
                        // relies on spinner_item's root being a TextView.
                        TextView v = (TextView) view;

                        v.setTextColor(Color.parseColor("#9657EE"));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Sends a signed-in user on. With a stored LoginStat it opens userSection at once; otherwise
     * it reads Zendera/Users once and checks for a child keyed by the user's phone number.
     */
    private void move(){
        progressDialog.setMessage("Signing you In");

        if (login != null){
            Intent intent = new Intent(getApplicationContext(), userSection.class);

            // The stored value is only ever tested for null, so the string written is just a
            // marker; commit writes it synchronously.
            editor.putString("LoginStat", "LoginStat");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // This activity finishes right after, so it leaves the back stack and Back from
            // userSection does not return to the phone form.
            startActivityForResult(intent, 0);
            finish();
            editor.commit();
        } else {
            // Shown while the database read runs; both callbacks dismiss it.
            progressDialog.show();

            // The same node EmailUpdate writes profiles to, keyed by phone number.
            reference = FirebaseDatabase.getInstance().getReference("Zendera").child("Users");

            reference.addListenerForSingleValueEvent(new ValueEventListener(){
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    progressDialog.dismiss();
                    // A number already under Zendera/Users goes home; a new one fills in the
                    // profile form first.
                    if(dataSnapshot.hasChild(String.valueOf(mAuth.getCurrentUser().getPhoneNumber()))){
                        Intent intent = new Intent(getApplicationContext(), userSection.class);
                        editor.putString("LoginStat", "LoginStat");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intent, 0);
                        finish();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), EmailUpdate.class);
                        editor.putString("LoginStat", "LoginStat");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivityForResult(intent, 0);
                        finish();
                    }
                    // Both branches queue LoginStat, so the next launch of this screen skips the
                    // lookup and opens userSection, including for a user sent to EmailUpdate here.
                    editor.commit();
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value: the dialog goes and the user is told.
                    Log.w(TAG, "Failed to read value.", error.toException());
                    progressDialog.dismiss();
                    Toast.makeText(Authentication.this, String.valueOf(error.toException()), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Built in onCreate before anything can call move() or sign in, since both of those show this
     * dialog.
     */
    private void createDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("verifying your code...");
        progressDialog.setTitle("Authenticating");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // updateUI(FirebaseUser) only chooses between two states that leave the layout as it is.
        FirebaseUser currentUser = mAuth.getCurrentUser();

        updateUI(currentUser);

        // Restarts an unfinished verification when the screen comes back, with the country code
        // as onClick sends it.
        if (mVerificationInProgress && validatePhoneNumber()) {
            startPhoneNumberVerification(countryCode + phoneNumber.getText().toString());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onRestoreInstanceState can resume a verification interrupted by recreation.
        outState.putBoolean(KEY_VERIFY_IN_PROGRESS, mVerificationInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mVerificationInProgress = savedInstanceState.getBoolean(KEY_VERIFY_IN_PROGRESS);
        // After recreation this runs after onStart, once the number and the spinner are restored,
        // so the interrupted verification resumes here.
        if (mVerificationInProgress && validatePhoneNumber()) {
            startPhoneNumberVerification(spinner.getSelectedItem() + phoneNumber.getText().toString());
        }
    }

    /**
     * Asks Firebase to send a code to the full number with a 60-second timeout; results arrive
     * through mCallbacks, bound to this activity.
     */
    private void startPhoneNumberVerification(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks

        // Set while the request is still pending, so a recreation before the callbacks arrive
        // starts it again.
        mVerificationInProgress = true;
    }

    /**
     * Pairs the typed code with the id from onCodeSent; whether they match is only known when
     * signInWithCredential completes.
     */
    private void verifyPhoneNumberWithCode(String verificationId, String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * Same request as startPhoneNumberVerification plus the resend token, which lets Firebase send
     * a new code; it does not change mVerificationInProgress.
     */
    private void resendVerificationCode(String phoneNumber,
                                        PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    /**
     * Shared by automatic verification and the signIn button. Success hands over to move();
     * failure shows the exception, marks codeInput when the code was wrong, and brings back the
     * phone form.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        progressDialog.show();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            progressDialog.dismiss();

                            move();

                        } else {
                            progressDialog.dismiss();

                            Toast.makeText(Authentication.this, String.valueOf(task.getException()), Toast.LENGTH_LONG).show();
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                codeInput.setError("Invalid code.");
                                progressDialog.dismiss();
                            }
                            updateUI(STATE_VERIFY_FAILED);
                        }
                    }
                });
    }

    /**
     * Only rejects an empty field; length and format are left to Firebase, whose rejection reaches
     * onVerificationFailed.
     */
    private boolean validatePhoneNumber() {
        if (TextUtils.isEmpty(phoneNumber.getText().toString())) {
            phoneNumber.setError("Invalid phone number.");
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // The three branches are separate ifs, but a view matches at most one of them.
        if (v == getCode){
            if (!validatePhoneNumber()) {
                return;
            }

            // The prefix and the typed digits are joined directly, e.g. "+44" and "7700900123"
            // give "+447700900123".
            startPhoneNumberVerification(countryCode + phoneNumber.getText().toString());

            // The code section is shown at once, before onCodeSent; STATE_CODE_SENT later sets the
            // same visibility.
            codeSection.setVisibility(View.VISIBLE);
            auth.setVisibility(View.GONE);
            codeText.setText("A verification code has been sent to " +countryCode + phoneNumber.getText().toString());
        }

        if (v == signIn){
            String code = codeInput.getText().toString();

            if (TextUtils.isEmpty(code)) {
                codeInput.setError("Cannot be empty.");
                return;
            }

            // mVerificationId is only set by onCodeSent; before that there is nothing to check the
            // code against.
            if (mVerificationId == null) {
                codeInput.setError("The code has not been sent yet.");
                return;
            }
            verifyPhoneNumberWithCode(mVerificationId, code);
        }

        if (v == resendCode){
            // Resends with the token from the last onCodeSent.
            resendVerificationCode(countryCode + phoneNumber.getText().toString(), mResendToken);
        }
    }

    /**
     * The four short overloads fill in missing arguments with the current user or null and all end
     * in the three-argument version.
     */
    private void updateUI(int uiState) {
        updateUI(uiState, mAuth.getCurrentUser(), null);
    }

    private void updateUI(FirebaseUser user) {
        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user);
        } else {
            updateUI(STATE_INITIALIZED);
        }
    }

    private void updateUI(int uiState, FirebaseUser user) {
        updateUI(uiState, user, null);
    }

    private void updateUI(int uiState, PhoneAuthCredential cred) {
        updateUI(uiState, null, cred);
    }

    /**
     * Only the state drives the switch; user is not read, and cred only supplies the SMS code
     * shown for STATE_VERIFY_SUCCESS.
     */
    private void updateUI( int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_INITIALIZED:
                break;
            // After the code is sent, the code section shows and the phone form is hidden.
            case STATE_CODE_SENT:
                auth.setVisibility(View.GONE);
                codeSection.setVisibility(View.VISIBLE);
                break;
            // Reached from onVerificationFailed and from a failed sign-in, putting the phone form
            // back so the user can edit the number and ask again.
            case STATE_VERIFY_FAILED:
                codeSection.setVisibility(View.GONE);
                auth.setVisibility(View.VISIBLE);
                break;
            case STATE_VERIFY_SUCCESS:
                // The phone form is not shown again here; move() takes over once sign-in succeeds.
                codeSection.setVisibility(View.GONE);

                if (cred != null) {
                    // getSmsCode is null when verification completed without an SMS code, so the
                    // field is only filled when a code exists.
                    if (cred.getSmsCode() != null) {
                        codeInput.setText(cred.getSmsCode());
                    }
                }
                break;
            case STATE_SIGNIN_FAILED:
                Toast.makeText(this, "Sign in Failed", Toast.LENGTH_LONG).show();
                break;
            case STATE_SIGNIN_SUCCESS:
                break;
        }
    }
}
