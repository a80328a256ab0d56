package com.zendera.app.UI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendera.app.R;

/**
 * Shows a short text on how to use the app.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set; this activity binds nothing in code.
        setContentView(R.layout.activity_help);
    }
}
