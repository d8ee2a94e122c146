/*
 * Exercises account flows from the splash screen onward against the local server's passenger
 * store: sign-up by email and by phone with code verification, refusals from the form and from the
 * server, log-out and log-in, password reset, and the terms page. Most tests seed the store
 * directly with passenger records and drive the forms by view id names through host.click and
 * host.type. They then check the resulting screen, the alert or toast text, the session values and
 * the store records.
 */
package com.mitabex.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mitabex.AppTest;
import com.mitabex.R;
import com.mitabex.SplashActivity;
import com.mitabex.TermsAndConditions;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up, phone verification, log in, forgot password and the terms page, from the start. */
public class AccountTest extends AppTest {

    /** The app started as a returning user who has seen the walkthrough: the login choice. */
    private void startAtLoginChoice() {
        // With walk_through_shown set, the splash must land on the login choice; host.screen() is
        // the failure message, so a wrong landing names the screen it reached.
        SessionSave.saveSession("walk_through_shown", "1", app);
        host.start(SplashActivity.class);
        assertTrue(host.screen(), host.current() instanceof LoginSelectionAcivity);
    }

    private void fillSignUp(String name, String email, String phone) {
        // Every field is typed even when blank, so an empty value reaches the form's own checks;
        // termscheck is ticked before the form is submitted.
        host.click("btn_signup");
        host.type("edt_name", name);
        host.type("edt_email", email);
        host.type("edt_mobileno", phone);
        host.type("edt_pass", "secret1");
        host.click("termscheck");
        host.click("signup_submit");
    }

    private JSONObject passenger(String email, String password) throws Exception {
        // Records are built by hand with verified "1" and the password as plain text, so log-in
        // and reset can compare against them directly.
        JSONObject p = new JSONObject().put("id", server.store.newId()).put("salutation", "Mr").put("name", "Ann")
                .put("email", email).put("password", password).put("phone", "").put("country_code", "")
                .put("profile_image", "").put("login_from", "1").put("verified", "1");
        server.store.passengers.put(p.getString("id"), p);
        return p;
    }

    /** How many times Home was opened (Home may go on to open further screens). */
    private long homes() {
        return host.activities.stream().filter(c -> c.get() instanceof HomeActivity).count();
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signUpByEmailAndByPhoneReachHome() throws Exception {
        startAtLoginChoice();
        fillSignUp("Ann Lee", "ann@example.com", "");
        assertEquals(1, homes());
        JSONObject ann = server.store.passengerBy("email", "ann@example.com");
        assertEquals(ann.getString("id"), SessionSave.getSession("Id", app));
        assertEquals("Ann Lee", SessionSave.getSession("ProfileName", app));
        assertEquals("secret1", ann.getString("password"));

        // The session Id is cleared before the second start, and startAtLoginChoice again requires
        // the login choice.
        SessionSave.saveSession("Id", "", app);
        startAtLoginChoice();
        fillSignUp("Bob Ray", "", "5551234567");
        assertTrue(host.current() instanceof VerificationActivity);
        JSONObject bob = server.store.passengerBy("phone", "5551234567");
        // No country was picked in the form, yet the record holds +1, the code the test expects
        // the form to send when none is chosen.
        assertEquals("+1", bob.getString("country_code"));
        // A wrong code must first raise login_code_mismatch; after that, the code the server
        // stored on the record is typed.
        host.type("edt_otp", "0000");
        host.click("btn_verify");
        assertEquals(app.getString(R.string.login_code_mismatch), alertMessage());
        host.type("edt_otp", bob.getString("otp"));
        host.click("btn_verify");
        // There are two Home openings in all, one per sign-up, because host.activities still holds
        // the first.
        assertEquals(2, homes());
        assertEquals(bob.getString("id"), SessionSave.getSession("Id", app));
        assertEquals("5551234567", SessionSave.getSession("Phone", app));
        assertEquals("1", bob.getString("verified"));
    }

    @Test
    public void takenEmailIsRefusedWithServersMessage() throws Exception {
        passenger("ann@example.com", "secret1");
        startAtLoginChoice();
        // The upper-case spelling is still refused, so the server matches emails without regard to
        // case, and no second passenger is stored.
        fillSignUp("Other Ann", "ANN@example.com", "");
        assertTrue(host.current() instanceof RegisterActivity);
        assertEquals("Email already exists", alertMessage());
        assertEquals(1, server.store.passengers.size());
    }

    @Test
    public void emptyNameIsRefusedByTheForm() {
        startAtLoginChoice();
        fillSignUp("", "ann@example.com", "");
        // The form stops an empty name before any request is sent, which the empty store confirms.
        assertEquals(app.getString(R.string.enter_the_first_name), alertMessage());
        assertTrue(server.store.passengers.isEmpty());
    }

    @Test
    public void logInAfterSignOutChecksThePassword() throws Exception {
        JSONObject ann = passenger("ann@example.com", "secret1");
        startAtLoginChoice();
        SessionSave.saveSession("Id", ann.getString("id"), app);
        // Logout is built with the current activity and an id body; settle runs its request and
        // the reply handling that clears the Id.
        new TaxiUtil.Logout("type=passenger_logout", host.current(), new JSONObject().put("id", ann.getString("id")));
        host.settle();
        assertEquals("", SessionSave.getSession("Id", app));
        assertTrue(host.current() instanceof LoginSelectionAcivity);

        // The first btn_login is on the choice screen and opens LoginActivity; the later clicks
        // submit the form there.
        host.click("btn_login");
        host.type("edt_email", "ann@example.com");
        host.type("edt_pass", "wrong12");
        host.click("btn_login");
        assertEquals("Incorrect password", alertMessage());
        assertTrue(host.current() instanceof LoginActivity);

        host.type("edt_pass", "secret1");
        host.click("btn_login");
        assertEquals(1, homes());
        assertEquals(ann.getString("id"), SessionSave.getSession("Id", app));
        assertEquals("Ann", SessionSave.getSession("ProfileName", app));
        // user_key was not in the seeded record, so the server set it during log-in, and the
        // session must hold the same value.
        assertEquals(ann.getString("user_key"), SessionSave.getSession("user_key", app));
    }

    @Test
    public void forgotPasswordByEmailReturnsToLogIn() throws Exception {
        JSONObject ann = passenger("ann@example.com", "secret1");
        startAtLoginChoice();
        host.click("btn_login");
        host.click("txt_forgot");
        host.type("edt_email", "nobody@example.com");
        host.click("submit");
        // An unknown email is answered with a toast rather than an alert.
        assertEquals("Email is not registered", ShadowToast.getTextOfLatestToast());

        host.type("edt_email", "ann@example.com");
        host.click("submit");
        assertEquals("A new password has been sent to ann@example.com", alertMessage());
        // ann is the same object the store holds, so the reset password shows up on it directly.
        assertNotEquals("secret1", ann.getString("password"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void termsLinkShowsServersPage() {
        startAtLoginChoice();
        host.click("btn_signup");
        TextView terms = host.current().findViewById(R.id.txttermscheck);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        host.settle();
        TermsAndConditions page = (TermsAndConditions) host.current();
        assertEquals(app.getString(R.string.termcond), ((TextView) page.findViewById(R.id.txt_title)).getText().toString());
        // The page HTML is read from the last loadDataWithBaseURL call, which checks that the page
        // text returned by the server was loaded.
        String html = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Terms and Conditions</h1>") && html.contains("cancellation fare"));
    }

    @Test
    public void phoneChangeIsConfirmedByTheCode() throws Exception {
        // The same code 4321 is on the record and in the intent; the new phone and the +44 country
        // come only from the intent.
        JSONObject ann = passenger("ann@example.com", "secret1").put("otp", "4321");
        SessionSave.saveSession("Id", ann.getString("id"), app);
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        Intent intent = new Intent(app, VerificationActivity.class).putExtra("type", "2").putExtra("phone", "5550001111")
                .putExtra("country", "+44").putExtra("otp", "4321").putExtra("Id", ann.getString("id")).putExtra("otp_show", "0");
        VerificationActivity screen = host.start(VerificationActivity.class, intent);
        host.type("edt_otp", "4321");
        host.click("btn_verify");
        // A confirmed code finishes the screen, writes the new phone to the record and saves +44
        // as CountyCode.
        assertTrue(screen.isFinishing());
        assertEquals("5550001111", ann.getString("phone"));
        assertEquals("+44", SessionSave.getSession("CountyCode", app));
    }
}
