/*
 * Robolectric tests of phone sign-in on Authentication and profile completion on EmailUpdate.
 * Codes are read from the log under PhoneAuthProvider.SMS_TAG, the database from
 * FirebaseDatabase's private root map, and the LoginStat preference marks a finished sign-in.
 * launch grants every permission first and keeps the controller so tests can replay lifecycle
 * steps.
 */
package com.zendera.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.zendera.app.UI.Authentication;
import com.zendera.app.UI.EmailUpdate;
import com.zendera.app.UI.userSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * PHONE is the default +254 prefix plus 712345678; UK is +44 plus 7123456789, typed after the
     * spinner is set to index 2.
     */
    static final String PHONE = "+254712345678", UK = "+447123456789";
    Activity a;
    ActivityController<Authentication> screen;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Kept in screen so a test can pause, stop and restart this same activity.
        a = (screen = Robolectric.buildActivity(Authentication.class).setup()).get();
        idle();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void type(int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    String error(int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    static List<ShadowLog.LogItem> sms() {
        return ShadowLog.getLogsForTag(PhoneAuthProvider.SMS_TAG);
    }

    /**
     * The code is the last word of the newest logged message: from Your verification code for
     * +447123456789 is 123456 it takes 123456.
     */
    static String code() {
        String m = sms().get(sms().size() - 1).msg;
        return m.substring(m.lastIndexOf(' ') + 1);
    }

    Class<?> next() throws Exception {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : Class.forName(i.getComponent().getClassName());
    }

    static String loginStat() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE)
                .getString("LoginStat", null);
    }

    /**
     * Reads the private root field by reflection; it holds written data as nested maps keyed by
     * path segment.
     */
    static Map<?, ?> db() throws Exception {
        Field f = FirebaseDatabase.class.getDeclaredField("root");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(FirebaseDatabase.getInstance());
    }

    void signIn(String number) {
        type(R.id.phoneNumber, number);
        click(R.id.getCode);
        type(R.id.codeInput, code());
        click(R.id.signIn);
    }

    @Test
    public void newNumberSignsInAndFillsTheProfile() throws Exception {
        launch();
        Spinner spinner = a.findViewById(R.id.spinner);
        // Index 2 is the +44 entry; selecting it recolours the selected text, checked as an ARGB
        // int.
        spinner.setSelection(2);
        idle();
        assertEquals(0xFF9657EE, ((TextView) spinner.getSelectedView()).getCurrentTextColor());
        type(R.id.phoneNumber, "7123456789");
        click(R.id.getCode);
        assertEquals("Your verification code for " + UK + " is " + code(), sms().get(0).msg);
        assertEquals("A verification code has been sent to " + UK,
                ((TextView) a.findViewById(R.id.codeText)).getText().toString());
        assertEquals(View.VISIBLE, shown(R.id.codeSection));
        assertEquals(View.GONE, shown(R.id.auth));
        type(R.id.codeInput, code());
        // An unknown number goes on to EmailUpdate, and Authentication finishes.
        click(R.id.signIn);
        assertEquals(EmailUpdate.class, next());
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(EmailUpdate.class).setup().get();
        // Each pair is email then username. An empty or malformed email flags only the email; a
        // valid email with an empty username flags only the username.
        String[][] bad = {{"", "ann"}, {"ann@", "ann"}, {"ann@x.com", ""}};
        for (String[] b : bad) {
            type(R.id.email, b[0]);
            type(R.id.username, b[1]);
            click(R.id.complete);
            assertEquals(b[1].isEmpty() ? null : "Invalid email address", error(R.id.email));
            assertEquals(b[1].isEmpty() ? "username is required" : null, error(R.id.username));
            ((TextView) a.findViewById(R.id.email)).setError(null);
            ((TextView) a.findViewById(R.id.username)).setError(null);
            // Errors were cleared above so each case starts clean; no case may navigate or write
            // to the database.
            assertNull(next());
            assertTrue(db().isEmpty());
        }
        type(R.id.username, "ann");
        click(R.id.complete);
        // The profile lands under Zendera/Users/<full number> with exactly these three fields.
        assertEquals(Map.of("username", "ann", "email", "ann@x.com", "phoneNumber", UK),
                ((Map<?, ?>) ((Map<?, ?>) db().get("Zendera")).get("Users")).get(UK));
        assertEquals("LoginStat", loginStat());
        assertEquals(userSection.class, next());
    }

    @Test
    public void signInErrors() throws Exception {
        launch();
        // An empty number and the short, spaced 7123 456 both fail before any SMS is logged; the
        // error is cleared between tries so the second check is not a leftover.
        click(R.id.getCode);
        assertEquals("Invalid phone number.", error(R.id.phoneNumber));
        type(R.id.phoneNumber, "7123 456");
        ((TextView) a.findViewById(R.id.phoneNumber)).setError(null);
        click(R.id.getCode);
        assertEquals("Invalid phone number.", error(R.id.phoneNumber));
        assertEquals(View.VISIBLE, shown(R.id.auth));
        assertTrue(sms().isEmpty());

        launch();
        type(R.id.phoneNumber, "712345678");
        // Clicked without idling, so the code request is still pending when signIn runs below and
        // must report that no code was sent yet.
        a.findViewById(R.id.getCode).performClick();
        type(R.id.codeInput, "123456");
        click(R.id.signIn);
        assertEquals("The code has not been sent yet.", error(R.id.codeInput));
        type(R.id.codeInput, "");
        click(R.id.signIn);
        assertEquals("Cannot be empty.", error(R.id.codeInput));
        // Picks a code guaranteed to differ from the real one.
        type(R.id.codeInput, code().equals("000000") ? "111111" : "000000");
        click(R.id.signIn);
        assertEquals("Invalid code.", error(R.id.codeInput));
        assertEquals(View.VISIBLE, shown(R.id.auth));
        assertEquals(View.GONE, shown(R.id.codeSection));
        assertNull(next());

        click(R.id.getCode);
        // Two messages are logged by now, one per getCode. Each of three resends adds one, counts
        // 3 to 5, keeping the code section; the fourth logs nothing and returns to the phone form.
        for (int i = 3; i < 6; i++) {
            click(R.id.resendCode);
            assertEquals(i, sms().size());
            assertEquals(View.GONE, shown(R.id.auth));
        }
        click(R.id.resendCode);
        assertEquals(5, sms().size());
        assertEquals(View.VISIBLE, shown(R.id.auth));
        assertEquals(View.GONE, shown(R.id.codeSection));
    }

    @Test
    public void resendSignsInAndAKnownNumberGoesHome() throws Exception {
        // Seeds an existing user for PHONE so sign-in skips the profile form and goes home.
        FirebaseDatabase.getInstance().getReference("Zendera").child("Users").child(PHONE)
                .child("phoneNumber").setValue(PHONE);
        launch();
        type(R.id.phoneNumber, "712345678");
        click(R.id.getCode);
        click(R.id.resendCode);
        assertEquals(2, sms().size());
        // Back from another app, the unfinished verification starts again.
        screen.pause().stop().restart().start().resume();
        idle();
        // Index 2 is the third message, so the restart sent a fresh code for the same number, and
        // that code signs in.
        assertTrue(sms().get(2).msg.startsWith("Your verification code for " + PHONE + " is "));
        type(R.id.codeInput, code());
        click(R.id.signIn);
        assertEquals(userSection.class, next());
        assertEquals("LoginStat", loginStat());
    }

    @Test
    public void afterLoginStatHomeOpensAtOnce() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit()
                .putString("LoginStat", "LoginStat").commit();
        launch();
        signIn("712345678");
        assertEquals(userSection.class, next());
        // With LoginStat already stored, a fresh Authentication starts userSection during setup
        // and finishes itself.
        a = Robolectric.buildActivity(Authentication.class).setup().get();
        assertEquals(userSection.class, next());
        assertTrue(a.isFinishing());
    }
}
