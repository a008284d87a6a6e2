/*
 * Robolectric tests of the Login screen against an in-process CompanyServer. The server's base
 * address is put in the mssheet2.api system property before any Login is built. The server and
 * three accounts are set up once per class: one active, one inactive and one whose validity has
 * passed. Before each test, a fixed ANDROID_ID is set, a fresh Login is opened, and the test waits
 * until the contact number has filled w_num. Replies arrive asynchronously, so waitFor polls a
 * condition while draining the main looper before checking dialogs, toasts, preferences or the
 * server's recorded state.
 */
package com.teltetor.mssheet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Shared by every test; started before the first test and stopped after the last one.
     */
    static CompanyServer server;
    Login login;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new CompanyServer(0);
        // Port 0 lets the OS choose a free port, and start() returns the base address with that
        // port. Setting the property here is what points every Login built later at this server.
        System.setProperty("mssheet2.api", server.start());
        // addAccount numbers accounts by insertion order, so this account gets id "1", which the
        // valid sign-in test expects as the stored userid.
        server.addAccount("9000000001", "secret", "Ravi", "2099-12-31", true);
        server.addAccount("9000000002", "secret", "Amit", "2099-12-31", false);
        // This account's validity is already past, so it takes the expiry path and not the welcome
        // path.
        server.addAccount("9000000003", "secret", "Neha", "2000-01-01", true);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property keeps later test classes from sending requests to a stopped
        // server.
        System.clearProperty("mssheet2.api");
    }

    @Before
    public void open() {
        // A known device id lets the valid sign-in test check exactly which value check.php
        // recorded.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        login = Robolectric.buildActivity(Login.class).setup().get();
        // Waiting for the contact first means later waits only see effects of the action under
        // test.
        waitFor(() -> login.w_num.length() > 0);
    }

    /**
     * Polls every 20 ms for up to 10 seconds and idles the main looper each round so posted
     * callbacks run. When time runs out, the assertion fails with "timed out". A condition that is
     * already true returns at once without idling.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    SharedPreferences label() {
        // Login keeps the contact and session values in the private preferences file "label".
        return login.getSharedPreferences("label", Context.MODE_PRIVATE);
    }

    @Test
    public void contactIsFetchedShownAndStored() {
        assertEquals("9876543210", login.w_num.getText().toString());
        assertEquals("9876543210", label().getString("comp_whatsapp", null));
        assertEquals("https://company.example/mssheet2.apk", label().getString("downloadUrl", null));
    }

    @Test
    public void numberAndCardOpenWhatsAppOnlyOnceANumberIsStored() {
        String url = "https://api.whatsapp.com/send?phone=+919876543210&text=hi";
        login.w_num.performClick();
        assertEquals(url, shadowOf(login).getNextStartedActivity().getDataString());
        login.w_cardView.performClick();
        assertEquals(url, shadowOf(login).getNextStartedActivity().getDataString());

        // commit writes at once, so both taps below find no stored number and start nothing.
        label().edit().clear().commit();
        login.w_num.performClick();
        login.w_cardView.performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void eyeShowsAndHidesThePassword() {
        tapEye();
        assertEquals(HideReturnsTransformationMethod.getInstance(), login.tv_login_password.getTransformationMethod());
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is the eye icon.
        assertEquals(R.drawable.ic_red_eye_24, shadowOf(login.tv_login_password.getCompoundDrawables()[2]).getCreatedFromResId());
        tapEye();
        assertEquals(PasswordTransformationMethod.getInstance(), login.tv_login_password.getTransformationMethod());
        assertEquals(R.drawable.ic_visibility_off_24, shadowOf(login.tv_login_password.getCompoundDrawables()[2]).getCreatedFromResId());
    }

    void tapEye() {
        // x is one pixel inside the field's right edge, where the end drawable sits. Only
        // ACTION_UP is sent, so the toggle must react to the up event alone.
        float x = login.tv_login_password.getRight() - 1;
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0);
        login.tv_login_password.dispatchTouchEvent(up);
    }

    @Test
    public void emptyNumberOrPasswordShowsItsErrorAndSendsNothing() {
        signIn("", "secret");
        assertEquals("Number Required", login.tv_login_email.getError().toString());
        assertNull(login.tv_login_password.getError());
        signIn("9000000001", "");
        assertNull(login.tv_login_email.getError());
        assertEquals("Pasword Required", login.tv_login_password.getError().toString());
        // Neither sign-in sent a request: the progress dialog never showed and no dialog was
        // created.
        assertFalse(login.progressDialog.isShowing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    void signIn(String number, String password) {
        login.tv_login_email.setText(number);
        login.tv_login_password.setText(password);
        login.btn_login.performClick();
    }

    String alertAfterSignIn(String number, String password) {
        signIn(number, password);
        // Waiting for an androidx AlertDialog specifically keeps a dialog of another type from
        // ending the wait early.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // alertTitle is the title view inside the androidx AlertDialog layout.
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void unknownAccountIsInvalid() {
        // The server has no such number and answers with only a message, which the app shows as
        // "InValid".
        assertEquals("InValid", alertAfterSignIn("9999999999", "secret"));
        assertFalse(login.progressDialog.isShowing());
    }

    @Test
    public void inactiveAccountIsRefusedAndTheProgressDialogGoes() {
        assertEquals("InActive", alertAfterSignIn("9000000002", "secret"));
        assertFalse(login.progressDialog.isShowing());
        // comp_whatsapp was stored when the screen opened, so its absence shows that the refusal
        // cleared the "label" preferences.
        assertFalse(label().contains("comp_whatsapp"));
    }

    @Test
    public void expiredAccountClearsThePreferencesAndIsDeactivated() {
        assertEquals("Expire", alertAfterSignIn("9000000003", "secret"));
        assertFalse(login.progressDialog.isShowing());
        assertFalse(label().contains("comp_whatsapp"));
        // Expiry also makes the app call deactive.php, and the server turns an account inactive
        // when b is N. The wait allows that request to finish after the alert has appeared.
        waitFor(() -> !server.isActive("9000000003"));
    }

    @Test
    public void validAccountIsWelcomedStoredRecordedAndOpensMain() {
        signIn("9000000001", "secret");
        // The toast includes the username from the server's reply.
        waitFor(() -> "Welcome Back, Ravi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", label().getString("userid", null));
        assertEquals("2099-12-31", label().getString("validity", null));
        assertEquals("true", label().getString("Logged", null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // check.php stores its c parameter as the account's device, so this shows the app sent the
        // ANDROID_ID set in open().
        waitFor(() -> "device-7".equals(server.device("9000000001")));
    }
}
