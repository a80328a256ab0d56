/*
 * Home screen after sign-in. onClick opens wardrobe from the wardrobe button or its section,
 * UserChoice from the outfits button or the fit section, and Help from the help button, each
 * without a transition animation. This screen is never finished, so Back from any of them returns
 * here.
 */
package com.zendera.app.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendera.app.R;

public class userSection extends AppCompatActivity implements View.OnClickListener{

    Button wardrobe, outfits, help;
    ConstraintLayout fitSection, wardrobeSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_section);

        wardrobe = findViewById(R.id.wardrobe);
        outfits = findViewById(R.id.outfits);
        fitSection = findViewById(R.id.fitSection);
        wardrobeSection = findViewById(R.id.wardrobeSection);
        help = findViewById(R.id.help);

        wardrobe.setOnClickListener(this);
        wardrobeSection.setOnClickListener(this);
        fitSection.setOnClickListener(this);
        outfits.setOnClickListener(this);
        help.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A button and its surrounding section share one destination, so either works as a tap
        // target.
        if (v == wardrobe || v == wardrobeSection) {
            Intent intent = new Intent(getApplicationContext(), wardrobe.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        if (v == outfits || v == fitSection) {
            Intent intent = new Intent(getApplicationContext(), UserChoice.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        if (v == help){
            Intent intent = new Intent(getApplicationContext(), Help.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
