/*
 * Checks the launcher activity Authentication with no permissions granted: it requests four
 * storage, phone and camera permissions in one call, shows the phone-number form with the code
 * section hidden, and fills a spinner of dialing prefixes.
 */
package com.zendera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.zendera.app.UI.Authentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherAsksItsPermissionsAndShowsThePhoneForm() {
        Authentication activity = Robolectric.setupActivity(Authentication.class);
        // Lets work posted during setup run before the request is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // assertArrayEquals compares order as well as contents, so the request must list the
        // permissions exactly this way.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.auth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.codeSection).getVisibility());
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals("+254", spinner.getSelectedItem());
        assertEquals(4, spinner.getCount());
    }
}
