/*
 * Robolectric tests of the home activity userSection: its menu buttons open the wardrobe, outfit
 * and help screens, help shows its text, and the wardrobe builds its folder tree under external
 * storage and gives each collection folder a tab. The helpers drain the main looper so posted work
 * runs before any assertion, and tap turns a click into the intent it started.
 */
package com.zendera.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.zendera.app.UI.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks, lets posted work run, then pops the next activity the home screen started; a click
     * that starts nothing yields null, which fails the caller at getComponent.
     */
    private static Intent tap(userSection home, int id) {
        home.findViewById(id).performClick();
        idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeMenuOpensWardrobeOutfitsAndHelp() {
        userSection home = Robolectric.setupActivity(userSection.class);
        // Matched by index with the array below, so two different buttons must each reach wardrobe
        // and two must each reach UserChoice.
        int[] ids = {R.id.wardrobe, R.id.wardrobeSection, R.id.outfits, R.id.fitSection, R.id.help};
        Class<?>[] to = {wardrobe.class, wardrobe.class, UserChoice.class, UserChoice.class, Help.class};
        for (int i = 0; i < ids.length; i++)
            assertEquals(to[i].getName(), tap(home, ids[i]).getComponent().getClassName());
    }

    @Test
    public void helpShowsItsText() {
        Intent intent = tap(Robolectric.setupActivity(userSection.class), R.id.help);
        Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
        idle();
        // The help layout's root is expected to be the text view itself, the first child of the
        // content frame.
        TextView text = (TextView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void wardrobeMakesItsTreeAndShowsEachFolder() throws Exception {
        File ext = Environment.getExternalStorageDirectory(), shoes = new File(ext, "Zendera/Collection/Shoes");
        UserChoice.root = ext + "/Zendera"; // fixed at class load; each test gets fresh storage
        shoes.mkdirs();
        for (int i = 0; i < 3; i++)
            try (FileOutputStream out = new FileOutputStream(new File(shoes, i + ".jpg"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        // This first launch has no write permission, so no folders may be created yet.
        Robolectric.setupActivity(wardrobe.class);
        assertFalse(new File(ext, "Zendera/Podium").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wardrobe w = Robolectric.setupActivity(wardrobe.class);
        idle();
        // Only Shoes existed beforehand; the launch with permission must create the rest of the
        // tree, including the other three category folders.
        for (String d : new String[]{"Podium", "Outfits", "Collection/Coats", "Collection/Dress", "Collection/Shirts"})
            assertTrue(d, new File(ext, "Zendera/" + d).isDirectory());
        TabLayout tabs = w.findViewById(R.id.tabLayout);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) titles += tabs.getTabAt(i).getText() + " ";
        assertEquals("Coats Dress Shirts Shoes ", titles);
        TextView error = w.findViewById(R.id.viewpager).findViewById(R.id.error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("No Coats Added", error.getText().toString());

        // Index 3 is the Shoes tab, whose grid should hold one cell per image written above.
        tabs.getTabAt(3).select();
        idle();
        GridView grid = w.findViewById(R.id.shoesGrid);
        assertEquals(3, grid.getChildCount());
        assertEquals(R.id.collectionsviewImage, grid.getChildAt(1).getId());
        grid.getChildAt(1).performClick();
        // Only the parent folder is compared, so the check holds whichever of the three images the
        // second cell shows.
        assertEquals(shoes, new File(UserChoice.draggableImage.getPath()).getParentFile());
    }
}
