/*
 * onCreate reads the current user's phone number once. The complete button checks both fields, and
 * only when the email matches the platform pattern and the username is non-empty does it write
 * three values under that number and move to userSection. It also stores the LoginStat marker that
 * Authentication checks to skip its database lookup.
 */
package com.zendera.app.UI;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zendera.app.R;

/**
 * Collects username and email for the signed-in phone user and stores them under Zendera/Users keyed
 * by phone number.
 */
public class EmailUpdate extends AppCompatActivity implements View.OnClickListener {

    EditText email, username;
    String phoneNumber, uid;
    FirebaseUser user;
    Button complete;
    ProgressDialog progressDialog;
    SharedPreferences.Editor editor;
    FirebaseDatabase mref;
    DatabaseReference reference;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_update);

        createDialog();

        mAuth = FirebaseAuth.getInstance();
        mref = FirebaseDatabase.getInstance();
        editor = getSharedPreferences("User", MODE_PRIVATE).edit();
        reference = FirebaseDatabase.getInstance().getReference("Zendera").child("Users");

        user = FirebaseAuth.getInstance().getCurrentUser();

        // Without a signed-in user phoneNumber stays null; it is the key the profile is written
        // under in onClick.
        if (user != null) {
            uid = user.getUid();
            phoneNumber = user.getPhoneNumber();
        }

        username = findViewById(R.id.username);
        email = findViewById(R.id.email);
        complete = findViewById(R.id.complete);

        complete.setOnClickListener(this);
    }

    private void createDialog(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("loading...");
        progressDialog.setTitle("Updating user details");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == complete){
            String emailText = String.valueOf(email.getText());
            String usernameText = String.valueOf(username.getText());

            // These checks only mark their fields and none returns; the final condition alone
            // decides whether anything is saved. An empty email also fails the pattern, so "Email
            // is required" is replaced by "Invalid email address".
            if (emailText.isEmpty()) {
                email.setError("Email is required");
            }

            if(!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                email.setError("Invalid email address");
            }

            if (usernameText.isEmpty()){
                username.setError("username is required");
            }

           if (Patterns.EMAIL_ADDRESS.matcher(emailText).matches() && !usernameText.isEmpty()) {

               progressDialog.show();

               // Fields sit under Zendera/Users/<phone number>, the child Authentication.move
               // tests with hasChild.
               reference = FirebaseDatabase.getInstance().getReference("Zendera").child("Users").child(phoneNumber);

               // Writes are not awaited; the screen moves on before they are confirmed, and the
               // dialog is dismissed as it closes.
               reference.child("username").setValue(usernameText);
               reference.child("email").setValue(emailText);
               reference.child("phoneNumber").setValue(phoneNumber);

               Intent intent = new Intent(getApplicationContext(), userSection.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
               startActivity(intent);

               // Marks the login so Authentication opens userSection directly next time.
               editor.putString("LoginStat", "LoginStat");
               editor.commit();

               progressDialog.dismiss();
               finish();
           }
        }
    }
}
