/*
 * Runs the account screens under Robolectric against the server and mailbox that TestUser reaches.
 * Each test fills the real views of the login, sign-up, forgot-password and home screens, clicks,
 * then checks toasts, view visibility, stored preferences, started activities and sent mail.
 * Replies come back later, so the tests poll with TestUser.waitFor for the toast or activity they
 * expect before asserting. The helpers reset ShadowToast first, so the latest toast belongs to the
 * attempt just made.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnolin.plancentralpub.activities.ForgotYourPassword;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.LoginScreen;
import com.evnolin.plancentralpub.activities.SignUp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppProcess {

    /**
     * This is compared with the latest toast for exact equality, so it must match the screen's
     * text character for character.
     */
    private static final String ACTIVATION = "We have sent you activation link to your email address. "
            + "Please click on the activation link to activate your account.";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void signUpFromLoginScreenThenLogIn() throws Exception {
        // A nanoTime address has not been used before, which this test needs: the first sign-up
        // must succeed and the second, with the same address, must fail.
        String email = "s" + System.nanoTime() + "@test.example";
        Activity login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.creatA).performClick();
        // The intent is the one the login screen started from its create-account link, so SignUp
        // is launched just as the app would launch it.
        SignUp signUp = signUp(shadowOf(login).getNextStartedActivity(), email);
        assertEquals("Please check your email (and spam folder) to activate your account", ShadowToast.getTextOfLatestToast());
        TestUser.waitFor(signUp::isFinishing);
        // getNextStartedActivity consumes the intent, so each call checks the next activity the
        // screen started.
        assertEquals(LoginScreen.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        // Opening the mailed link activates the account; without this step the login below would
        // get the activation refusal.
        TestUser.get(activationLink(email));
        LoginScreen screen = login(email, TestUser.PASSWORD);
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        TestUser.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The second sign-up uses the same address, so the server refuses it and the screen must
        // stay open.
        SignUp again = signUp(new Intent(screen, SignUp.class), email);
        assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void loginWithGoodCredentialsOpensHomeScreenAndStoresTheSession() throws Exception {
        TestUser user = TestUser.create("Lena");
        LoginScreen screen = login(user.email, TestUser.PASSWORD);
        TestUser.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.email, TestUser.pref("userEmail"));
        assertEquals(user.firstName + " Tester", TestUser.pref("userFullName"));
        // This checks every stored value of the credentials file against the password; the keys
        // themselves are not checked.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login-credentials", Context.MODE_PRIVATE).getAll()
                .containsValue(TestUser.PASSWORD));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndClearsThePassword() throws Exception {
        TestUser user = TestUser.create("Wanda");
        LoginScreen screen = login(user.email, "Wrong0pass");
        TestUser.waitFor(() -> "Password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.etxt_login_password));
        // The resend link appears only for unactivated accounts, as the next test shows, so a
        // wrong password must leave it hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_resend_link).getVisibility());
        assertNull(TestUser.pref("token"));
    }

    @Test
    public void unactivatedAccountShowsTheActivationMessageAndTheResendLink() throws Exception {
        String email = unactivated();
        LoginScreen screen = login(email, TestUser.PASSWORD);
        TestUser.waitFor(() -> ACTIVATION.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_resend_link).getVisibility());
        assertNull(TestUser.pref("token"));
    }

    @Test
    public void emptyFieldsBadEmailAndWeakPasswordAreRefusedOnTheScreen() {
        // refusal does not wait, so these checks pass only if the screen shows each toast during
        // the click itself, without a server round trip.
        assertEquals("Please enter email and password to login.", refusal("", ""));
        assertEquals("Please insert valid email id.", refusal("not-an-email", TestUser.PASSWORD));
        // "weakpass" passes the email check and fails only the password rule. The expected text is
        // read from resources, so a change in wording there does not break the test.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_screen_valid_psw), refusal("a@test.example", "weakpass"));
    }

    @Test
    public void resendLinkSendsTheActivationMailAgainAndHidesTheLink() throws Exception {
        String email = unactivated();
        LoginScreen screen = login(email, TestUser.PASSWORD);
        TestUser.waitFor(() -> ACTIVATION.equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.txt_resend_link).performClick();
        TestUser.waitFor(() -> ("Activation link has been sent to " + email).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.txt_resend_link).getVisibility());
        assertEquals("", text(screen, R.id.etxt_login_email));
        // Splitting on the link path and subtracting one counts how often it appears. A mail
        // holding "a activate.php b activate.php c" splits into 3 pieces, which gives 2: the first
        // mail plus the resent one.
        assertEquals(2, TestUser.mailsTo(email).split("activate\\.php").length - 1);
    }

    @Test
    public void resendLinkForAnAlreadyActivatedAccountShowsTheRefusalAndKeepsTheLink() throws Exception {
        String email = unactivated();
        LoginScreen screen = login(email, TestUser.PASSWORD);
        TestUser.waitFor(() -> ACTIVATION.equals(ShadowToast.getTextOfLatestToast()));
        // The account is activated between the refused login and the resend, so the server answers
        // with its refusal and the link stays on screen.
        TestUser.get(activationLink(email));
        screen.findViewById(R.id.txt_resend_link).performClick();
        TestUser.waitFor(() -> "Your account is already activated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_resend_link).getVisibility());
    }

    @Test
    public void forgotPasswordConfirmsAKnownEmailAndRefusesAnUnknownOne() throws Exception {
        TestUser user = TestUser.create("Fiona");
        Activity login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        login.findViewById(R.id.txt_login_forgot_your_password).performClick();
        // Both forgot-password screens below are built from this one intent.
        Intent intent = shadowOf(login).getNextStartedActivity();

        ForgotYourPassword unknown = forgot(intent, "nobody" + System.nanoTime() + "@test.example");
        TestUser.waitFor(() -> "Email is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.isFinishing());

        ForgotYourPassword known = forgot(intent, user.email);
        TestUser.waitFor(() -> "A new password has been sent to your email".equals(ShadowToast.getTextOfLatestToast()));
        TestUser.waitFor(known::isFinishing);
        assertEquals(LoginScreen.class.getName(), shadowOf(known).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestUser.mailsTo(user.email).contains("Your new password is"));
    }

    @Test
    public void rememberedSessionGoesStraightToHomeScreen() throws Exception {
        TestUser.create("Rita").login();
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndTheTopic() throws Exception {
        TestUser.create("Otto").login();
        // The topic name is built from the stored user id. Subscribing happens later, so the test
        // polls until the topic appears.
        String topic = "/topics/produser" + TestUser.pref("userId");
        TestUser.waitFor(() -> FirebaseMessaging.getSubscribedTopics().contains(topic));
        // The plan list's loads (own plans, then shared plans) land before the user logs out.
        HomeScreen home = PlansTest.openHome().get();
        // The left action-bar icon opens the drawer that holds the logout row.
        home.getActionBar().getCustomView().findViewById(R.id.img_action_bar_left_icon).performClick();
        home.findViewById(R.id.panel_linear_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to logout?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper's queued work lets the logout finish before the asserts read the
        // preferences and the started activity.
        ShadowLooper.idleMainLooper();

        assertNull(TestUser.pref("token"));
        assertFalse(FirebaseMessaging.getSubscribedTopics().contains(topic));
        assertEquals(LoginScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Builds a fresh screen, types, clicks and returns at once. Each caller waits for whatever
     * outcome it expects.
     */
    private static LoginScreen login(String email, String password) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.etxt_login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.etxt_login_password)).setText(password);
        screen.findViewById(R.id.btn_login_login).performClick();
        return screen;
    }

    private static String refusal(String email, String password) {
        // After the reset, a null result means the attempt showed no toast.
        ShadowToast.reset();
        login(email, password);
        return ShadowToast.getTextOfLatestToast();
    }

    private static SignUp signUp(Intent intent, String email) {
        ShadowToast.reset();
        SignUp screen = Robolectric.buildActivity(SignUp.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etxt_sign_up_first_name)).setText("Sam");
        ((EditText) screen.findViewById(R.id.etxt_sign_up_last_name)).setText("Tester");
        ((EditText) screen.findViewById(R.id.etxt_sign_up_email)).setText(email);
        ((EditText) screen.findViewById(R.id.etxt_sign_up_password)).setText(TestUser.PASSWORD);
        screen.findViewById(R.id.btn_sign_up).performClick();
        // The toasts were reset first, so any toast seen here comes from this sign-up, and the
        // caller can read it right away.
        TestUser.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    private static ForgotYourPassword forgot(Intent intent, String email) {
        ShadowToast.reset();
        ForgotYourPassword screen = Robolectric.buildActivity(ForgotYourPassword.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etxt_forgot_password_email)).setText(email);
        screen.findViewById(R.id.btn_forgot_password_send).performClick();
        return screen;
    }

    /** A signed-up account whose activation link was not opened. */
    private static String unactivated() throws Exception {
        // The account is made with a direct server call instead of the screen, so its activation
        // mail is sent but the link in it is never opened.
        String email = "n" + System.nanoTime() + "@test.example";
        TestUser.post(null, "signUpProcessNew.php", "email=" + email + "&password=" + TestUser.PASSWORD
                + "&first_name=Nina&last_name=Tester");
        return email;
    }

    private static String activationLink(String email) throws Exception {
        // Takes the first activation link found in the mail sent to this address, and fails the
        // test if none is found.
        Matcher link = Pattern.compile("https://\\S+activate\\.php\\?code=\\w+").matcher(TestUser.mailsTo(email));
        assertTrue(link.find());
        return link.group();
    }
}
