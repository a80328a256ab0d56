/*
 * onCreate creates any missing folders before setting up the tabs, but only when write access to
 * external storage is already granted; this screen never asks for it, and the request is made in
 * Authentication. The ViewPager is filled by addTabs and then handed to the TabLayout, which takes
 * its tab titles from the adapter.
 */
package com.zendera.app.UI;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendera.app.Adapter.ViewPagerAdapter;
import com.zendera.app.Fragment.CoatsFragment;
import com.zendera.app.Fragment.DressFragment;
import com.zendera.app.Fragment.ShirtsFragment;
import com.zendera.app.Fragment.ShoesFragment;
import com.zendera.app.R;

import java.io.File;

/**
 * Builds the Zendera folder tree on external storage and shows one tab per clothing category.
 */
public class wardrobe extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wardrobe);

        // The Zendera folder holds all the others.
        File rootFile = new File(Environment.getExternalStorageDirectory(), "Zendera");
        // Each sub-folder path is built by joining strings onto the storage root, giving the same
        // location as rootFile with the sub-folder added.
        File podiumFile = new File(Environment.getExternalStorageDirectory()+"/Zendera", "Podium");
        File collectionFile = new File(Environment.getExternalStorageDirectory()+"/Zendera", "Collection");
        File outfitsFile = new File(Environment.getExternalStorageDirectory()+"/Zendera", "Outfits");
        // Shoes, Coats, Shirts and Dress sit under Zendera/Collection and match the tab titles added
        // in addTabs.
        File shoesFile = new File(Environment.getExternalStorageDirectory()+"/Zendera/Collection", "Shoes");
        File coatsFile = new File(Environment.getExternalStorageDirectory()+"/Zendera/Collection", "Coats");
        File shirtFile = new File(Environment.getExternalStorageDirectory()+"/Zendera/Collection", "Shirts");
        File dressFile = new File(Environment.getExternalStorageDirectory()+"/Zendera/Collection", "Dress");

        // Without the permission no folder is created, but the tabs below are still shown.
        if (ContextCompat.checkSelfPermission(wardrobe.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // mkdirs also creates missing parents, so each check stands on its own and the order
            // only saves repeated work.
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }

            if (!podiumFile.exists()) {
                podiumFile.mkdirs();
            }

            if (!collectionFile.exists()) {
                collectionFile.mkdirs();
            }

            if (!outfitsFile.exists()) {
                outfitsFile.mkdirs();
            }

            if (!shoesFile.exists()) {
                shoesFile.mkdirs();
            }

            if (!coatsFile.exists()) {
                coatsFile.mkdirs();
            }

            if (!shirtFile.exists()) {
                shirtFile.mkdirs();
            }

            if (!dressFile.exists()) {
                dressFile.mkdirs();
            }
        }

        viewpager = findViewById(R.id.viewpager);
        addTabs(viewpager);

        // setupWithViewPager runs after addTabs so the adapter and its titles are in place when
        // the tabs are built.
        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewpager);
    }

    /**
     * Tab order follows the addFrag calls: Coats, Dress, Shirts, Shoes.
     */
    private void addTabs(ViewPager viewpager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new CoatsFragment(), "Coats");
        adapter.addFrag(new DressFragment(), "Dress");
        adapter.addFrag(new ShirtsFragment(), "Shirts");
        adapter.addFrag(new ShoesFragment(), "Shoes");
        viewpager.setAdapter(adapter);
    }

}
