/*
 * Drives the account screens against the stub server: launch routing in App_Splash, login,
 * registration, password recovery by OTP, phone verification and the profile's bank details. Each
 * test starts a screen with start, types with set and presses buttons with click. It then waits on
 * toasts, field errors, the next started screen or the server's stored data. The users come from
 * data.json, where index 0 has id 1 and index 1 has id 2.
 */
package com.prirara.teer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Returns the field's error text, or null when the field shows none, so that it compares
     * directly with a String.
     */
    static String error(Account_Login_Register screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void splashStoresTheServerDataAndRoutesByLoginAndVerification() throws Exception {
        // With nothing stored under Logged, the splash opens login, after copying server settings
        // such as privacy.
        start(App_Splash.class);
        next(Account_Login_Register.class);
        assertEquals("Your data stays with us.", App_Helper.getShared("privacy"));

        // User 2 is stored unverified, so the same launch now routes to Account_Verify.
        App_Helper.putShared("Logged", "true");
        App_Helper.putShared("userID", "2");
        start(App_Splash.class);
        next(Account_Verify.class);

        // User 1 is verified, so the launch opens App_Home and stores that user's balance of 500.
        App_Helper.putShared("userID", "1");
        start(App_Splash.class);
        next(App_Home.class);
        assertEquals("500", App_Helper.getShared("Balance"));
    }

    @Test
    public void loginRefusesAnEmptyPhoneAndAWrongPasswordThenLogsIn() throws Exception {
        Account_Login_Register login = start(Account_Login_Register.class);
        // An empty phone is caught on the screen before any request is sent.
        click(login, R.id.login);
        assertEquals("Please Enter Phone", error(login, R.id.col1));

        set(login, R.id.col1, "9000000001");
        set(login, R.id.col2, "wrong1");
        click(login, R.id.login);
        waitForToast("Invalid Password");
        // A wrong password leaves Logged unset, which reads as the empty string.
        assertEquals("", App_Helper.getShared("Logged"));

        set(login, R.id.col2, "secret1");
        click(login, R.id.login);
        next(App_Splash.class);
        assertEquals("true", App_Helper.getShared("Logged"));
        assertEquals("1", App_Helper.getShared("userID"));
        assertEquals("asha", App_Helper.getShared("Username"));
    }

    @Test
    public void registerValidatesTheFormThenCreatesTheUserAndLogsIn() throws Exception {
        Account_Login_Register screen = start(Account_Login_Register.class);
        click(screen, R.id.register);
        // The password holds & and +, which break a query unless they are encoded, so reading it
        // back from the server shows that it arrived intact.
        String[] form = {"Kiran Das", "kiran", "9000000001", "pa&ss+12", "pa&ss+13"};
        int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5};
        for (int i = 0; i < ids.length; i++) set(screen, ids[i], form[i]);
        click(screen, R.id.register);
        // The confirmation differs by one character, so registration stops at the match check.
        assertEquals("Passwords Do Not Match", error(screen, R.id.col5));

        set(screen, R.id.col5, "pa&ss+12");
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        click(screen, R.id.register);
        waitForToast("Phone number already registered");

        set(screen, R.id.col3, "9000000003");
        set(screen, R.id.col6, "9000000001");
        click(screen, R.id.register);
        next(App_Splash.class);
        // The new user gets id 3 and sits at index 2 of the server's users.
        assertEquals("3", App_Helper.getShared("userID"));
        assertEquals("kiran", App_Helper.getShared("Username"));
        assertEquals("Kiran Das", user(2).get("Name").getAsString());
        assertEquals("pa&ss+12", user(2).get("Password").getAsString());
        JsonObject referral = server.data.getAsJsonArray("referrals").get(0).getAsJsonObject();
        assertEquals("1", referral.get("User_id").getAsString());
        assertEquals("kiran", referral.get("username").getAsString());
    }

    @Test
    public void forgotPasswordShowsThePasswordOnlyForTheRightOtp() throws Exception {
        Account_Forgot forgot = start(Account_Forgot.class);
        set(forgot, R.id.number, "9000000001");
        click(forgot, R.id.sendotp);
        waitForToast("OTP Sent Succesfully");
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.verifypart).getVisibility());
        String otp = App_Helper.getShared("OTP");

        set(forgot, R.id.otp, String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000));
        click(forgot, R.id.verify);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());

        set(forgot, R.id.otp, otp);
        click(forgot, R.id.verify);
        // Only the right OTP reveals the stored password, which the copy button then puts on the
        // clipboard.
        assertEquals("secret1", text(forgot, R.id.password));
        click(forgot, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) forgot.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("secret1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void verifyPhoneRefusesAnotherUsersNumberThenVerifies() throws Exception {
        // Acting as user 2, trying user 1's phone must fail at verification and send the screen
        // back to the number step.
        App_Helper.putShared("userID", "2");
        Account_Verify verify = start(Account_Verify.class);
        set(verify, R.id.number, "9000000001");
        click(verify, R.id.sendotp);
        set(verify, R.id.otp, App_Helper.getShared("OTP"));
        click(verify, R.id.verify);
        waitForToast("Number exists, Please enter another number");
        assertEquals(View.VISIBLE, verify.findViewById(R.id.sendpart).getVisibility());

        set(verify, R.id.number, "9000000009");
        click(verify, R.id.sendotp);
        set(verify, R.id.otp, App_Helper.getShared("OTP"));
        click(verify, R.id.verify);
        // The request runs on Volley's background thread, so the test polls the server's data and
        // then the stored phone instead of checking at once.
        waitFor(() -> user(1).get("verified").getAsString().equals("true"));
        assertEquals("9000000009", user(1).get("Phone").getAsString());
        waitFor(() -> App_Helper.getShared("Phone").equals("9000000009"));
        // A one-second tick lets any delayed step on the screen run before App_Splash is expected.
        tick();
        next(App_Splash.class);
    }

    @Test
    public void profileSendsTheBankDetailsWithoutChangingThePassword() throws Exception {
        logIn();
        // A password with < and > shows that saving the profile sends the password back unchanged.
        App_Helper.putShared("password", "se<cr>et1");
        user(0).addProperty("Password", "se<cr>et1");
        Account_Profile profile = start(Account_Profile.class);
        set(profile, R.id.col4, "123456789");
        set(profile, R.id.col8, "asha@upi");
        set(profile, R.id.col9, "9000000001");
        click(profile, R.id.submit2);
        next(App_Home.class);
        assertEquals("123456789", user(0).get("accno").getAsString());
        assertEquals("asha@upi", user(0).get("upi").getAsString());
        assertEquals("9000000001", user(0).get("gpay").getAsString());
        assertEquals("se<cr>et1", user(0).get("Password").getAsString());
    }

    @Test
    public void loginRegisterAndForgotReportANetworkErrorInsteadOfRetrying() throws Exception {
        // With the server stopped, every request fails. Each screen must then show the network
        // toast and close its progress dialog, instead of retrying as App_Splash does.
        server.stop();
        Account_Login_Register screen = start(Account_Login_Register.class);
        set(screen, R.id.col1, "9000000001");
        set(screen, R.id.col2, "secret1");
        click(screen, R.id.login);
        waitForToast("Network Error, Please Try Again");
        assertFalse(screen.progressDialog.isShowing());

        // Clearing the toasts makes the next waitForToast see only the new one.
        ShadowToast.reset();
        click(screen, R.id.register);
        String[] form = {"Kiran Das", "kiran", "9000000003", "pass123", "pass123"};
        int[] ids = {R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5};
        for (int i = 0; i < ids.length; i++) set(screen, ids[i], form[i]);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        click(screen, R.id.register);
        waitForToast("Network Error, Please Try Again");
        assertFalse(screen.progressDialog.isShowing());

        ShadowToast.reset();
        Account_Forgot forgot = start(Account_Forgot.class);
        set(forgot, R.id.number, "9000000001");
        click(forgot, R.id.sendotp);
        waitForToast("Network Error, Please Try Again");
    }
}
