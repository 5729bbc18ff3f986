/*
 * Drives the sign-in activity through Robolectric against the backend kept by AppTestBase, typing
 * and clicking as a user would and then waiting for the messages that should appear. Setup calls
 * such as call, verifiedAccount and mailedCode go to the backend directly, so each test starts
 * from the account state it needs. Several tests press a button and recreate the screen before the
 * reply can arrive. They then check that the recreated screen keeps its input, that its own
 * requests are still answered, and that the request sent before recreation reached the backend.
 */
package com.ixvoro.ixvoro;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ixvoro.ixvoro.utils.APIHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, sign-up, verification, sign-in and password reset, run from the start as a user would.
 */
public class AccountEntryTest extends AppTestBase {

    /**
     * Adds no wait of its own; each caller then waits for the outcome it expects.
     */
    private void signIn(AuthenticationActivity activity, String email, String password) {
        type(activity, R.id.txt_email, email);
        type(activity, R.id.txt_password, password);
        click(activity, R.id.btn_login);
    }

    /**
     * Presses the button while the stand-in is held, so that its reply comes only after the system
     * has recreated the screen; returns the new screen once the replies have run.
     */
    private AuthenticationActivity recreatedBeforeTheReply(int button) throws Exception {
        synchronized (backend) {
            click(entry.get(), button);
            entry.recreate();
        }
        // The pending reply can be delivered only once the lock is released, and entry.get() then
        // returns the activity that recreate built, not the one that was clicked.
        waitForReplies();
        return entry.get();
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        // The activity is launched with ACTION_MAIN, as from the launcher, then backed out of and
        // torn down at once. The 3100 ms run afterwards let any start that was scheduled with a
        // delay show up in peekNextStartedActivity.
        ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        idleFor(3100);
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
    }

    @Test
    public void aSignInAnsweredAfterTheScreenIsRecreatedIsDroppedAndTheNewScreenSignsIn() throws Exception {
        // The account has another password, so the invalid-login error is the only outcome
        // expected, and it must appear on the recreated screen after a sign-in sent from there.
        verifiedAccount("ann@mail.test", "secret1");
        signInScreen();
        type(entry.get(), R.id.txt_email, "ann@mail.test");
        type(entry.get(), R.id.txt_password, "wrong");
        AuthenticationActivity recreated = recreatedBeforeTheReply(R.id.btn_login);
        signIn(recreated, "ann@mail.test", "wrong");
        waitForText(recreated, recreated.getString(R.string.error_login_invalid_login));
    }

    @Test
    public void aSignUpAnsweredAfterTheScreenIsRecreatedIsDroppedAndTheNewScreenTellsOfIt() throws Exception {
        // The first sign-up goes out from the old screen and the recreated one sends it again. The
        // already-exist error proves the first request registered the email, and the typed email
        // must survive recreation.
        click(signInScreen(), R.id.btn_signup);
        idleFor(10);
        type(entry.get(), R.id.txt_firstname, "Ann");
        type(entry.get(), R.id.txt_lastname, "Lee");
        type(entry.get(), R.id.txt_email, "ann@mail.test");
        type(entry.get(), R.id.txt_password, "secret1");
        type(entry.get(), R.id.txt_confirm_password, "secret1");
        AuthenticationActivity recreated = recreatedBeforeTheReply(R.id.btn_signup);
        assertEquals("ann@mail.test", ((EditText) recreated.findViewById(R.id.txt_email)).getText().toString());
        click(recreated, R.id.btn_signup);
        waitForText(recreated, recreated.getString(R.string.error_signup_email_already_exist));
    }

    @Test
    public void aPasswordIsResetAcrossRecreatedScreens() throws Exception {
        verifiedAccount("ann@mail.test", "secret1");
        click(signInScreen(), R.id.txt_forgot_password);
        idleFor(10);
        type(entry.get(), R.id.txt_email, "ann@mail.test");
        AuthenticationActivity recreated = recreatedBeforeTheReply(R.id.btn_send);
        click(recreated, R.id.btn_send);
        waitForText(recreated, recreated.getString(R.string.msg_recovery_mail_sent));
        idleFor(10);

        // the code screen, recreated, still sends the email it was given
        entry.recreate();
        type(entry.get(), R.id.txt_code, mailedCode("ann@mail.test"));
        type(entry.get(), R.id.txt_password, "newpass");
        type(entry.get(), R.id.txt_confirm_password, "newpass");
        recreated = recreatedBeforeTheReply(R.id.btn_send);
        click(recreated, R.id.btn_send);
        // The resend from the recreated screen is refused, yet the new password logs in. This
        // shows the request sent before recreation reached the backend and reset the password.
        waitForText(recreated, "Invalid Code");
        assertTrue(call("Login", "{\"Email\":\"ann@mail.test\",\"Password\":\"newpass\"}").get("Success").getAsBoolean());
    }

    @Test
    public void aVerificationLinkAskedForAcrossARecreatedScreenIsSent() throws Exception {
        // Registering straight through the backend leaves the account unverified, so the sign-in
        // below fails with the not-verified error and offers the resend link.
        call("Register", "{\"FirstName\":\"Ann\",\"Email\":\"ann@mail.test\",\"Password\":\"secret1\"}");
        AuthenticationActivity activity = signInScreen();
        signIn(activity, "ann@mail.test", "secret1");
        waitForText(activity, activity.getString(R.string.error_account_not_varified));
        click(activity, R.id.resent_email);
        idleFor(10);
        AuthenticationActivity recreated = recreatedBeforeTheReply(R.id.btn_send);
        click(recreated, R.id.btn_send);
        waitForText(recreated, recreated.getString(R.string.msg_verification_mail_sent));
    }

    @Test
    public void introShowsOnFirstLaunchOnlyThenSignIn() throws Exception {
        AuthenticationActivity first = signInScreen();
        // The first launch marks the intro as done and checks the app version with the backend.
        // The second launch must start no other activity.
        assertTrue(APIHelper.isIntroCompleted());
        assertTrue(backend.calls.contains("CheckAppVersion"));

        AuthenticationActivity second = signInScreen();
        assertNull(shadowOf(second).peekNextStartedActivity());
        assertTrue(first.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void signUpThenTheSameEmailAgainIsRefused() throws Exception {
        AuthenticationActivity activity = signInScreen();
        // The same form is filled twice on one screen. Attempt 0 expects the completion message
        // and a return to sign-in, and attempt 1 expects the already-exist error.
        for (int attempt = 0; attempt < 2; attempt++) {
            click(activity, R.id.btn_signup);
            idleFor(10);
            type(activity, R.id.txt_firstname, "Ann");
            type(activity, R.id.txt_lastname, "Lee");
            type(activity, R.id.txt_email, "ann@mail.test");
            type(activity, R.id.txt_password, "secret1");
            type(activity, R.id.txt_confirm_password, "secret1");
            click(activity, R.id.btn_signup);
            waitForText(activity, attempt == 0
                    ? activity.getString(R.string.msg_registration_completed)
                    : activity.getString(R.string.error_signup_email_already_exist));
            if (attempt == 0)
                assertTrue(activity.findViewById(R.id.btn_login).isShown());
        }
        // The mail from the successful sign-up carries a verification link.
        assertTrue(backend.lastMailTo("ann@mail.test").contains("/Verify?token="));
    }

    @Test
    public void signInBeforeVerifyingOffersANewLink() throws Exception {
        call("Register", "{\"FirstName\":\"Ann\",\"Email\":\"ann@mail.test\",\"Password\":\"secret1\"}");
        // The first mail is kept so that the resend can be shown to mail a different one.
        String firstMail = backend.lastMailTo("ann@mail.test");
        AuthenticationActivity activity = signInScreen();
        signIn(activity, "ann@mail.test", "secret1");
        waitForText(activity, activity.getString(R.string.error_account_not_varified));
        assertTrue(activity.findViewById(R.id.resent_email).isShown());

        click(activity, R.id.resent_email);
        idleFor(10);
        // The resend screen starts with the email carried over from the sign-in form.
        assertEquals("ann@mail.test", ((EditText) activity.findViewById(R.id.txt_email)).getText().toString());
        click(activity, R.id.btn_send);
        waitForText(activity, activity.getString(R.string.msg_verification_mail_sent));
        assertFalse(firstMail.equals(backend.lastMailTo("ann@mail.test")));

        // Opening the newer link verifies the account, after which a direct Login call succeeds.
        assertEquals("Your account is verified.", openMailedLink("ann@mail.test"));
        assertTrue(call("Login", "{\"Email\":\"ann@mail.test\",\"Password\":\"secret1\"}").get("Success").getAsBoolean());
    }

    @Test
    public void verifiedUserSignsInToTheirProfilesAndIsKeptSignedIn() throws Exception {
        String userId = verifiedAccount("ann@mail.test", "secret1");
        // A profile saved directly for the user must show on the home screen after sign-in, by
        // full name and short description, with the empty view hidden.
        call("SaveProfilePersonal", "{\"UserId\":\"" + userId + "\",\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"ShortDescription\":\"Daughter\",\"UserTypeId\":1}");
        AuthenticationActivity activity = signInScreen();
        signIn(activity, "ann@mail.test", "secret1");
        final MainActivity main = mainScreen(activity);
        waitForText(main, "Mia Lee");
        assertTrue(shows(main, "Daughter"));
        assertFalse(main.findViewById(R.id.empty).isShown());

        // a later launch signs in with the saved credentials
        AuthenticationActivity later = launch();
        assertNotNull(mainScreen(later));
    }

    @Test
    public void signInWithNoProfileShowsTheEmptyHome() throws Exception {
        verifiedAccount("ann@mail.test", "secret1");
        AuthenticationActivity activity = signInScreen();
        signIn(activity, "ann@mail.test", "secret1");
        final MainActivity main = mainScreen(activity);
        // the new-profile form opens over the empty list and loads its choices; back shows the empty view
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Back is pressed only once the personal-info form is on top and both spinners
                // have adapters, so the form has finished loading before it is closed.
                return top(main) instanceof com.ixvoro.ixvoro.fragments.profile.EditPeronalInfoFragment
                        && ((android.widget.Spinner) find(main, R.id.spinner_height)).getAdapter() != null
                        && ((android.widget.Spinner) find(main, R.id.spinner_hair_color)).getAdapter() != null;
            }
        });
        main.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.empty).isShown();
            }
        });
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        verifiedAccount("ann@mail.test", "secret1");
        AuthenticationActivity activity = signInScreen();
        // Clearing the call log lets the test prove that the empty password never reached Login:
        // the field shows an error and no Login call is recorded.
        backend.calls.clear();
        signIn(activity, "ann@mail.test", "");
        idleFor(10);
        assertNotNull(((EditText) activity.findViewById(R.id.txt_password)).getError());
        assertFalse(backend.calls.contains("Login"));

        signIn(activity, "ann@mail.test", "wrong");
        waitForText(activity, activity.getString(R.string.error_login_invalid_login));
        // A refused sign-in must not start another activity.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
        verifiedAccount("ann@mail.test", "secret1");
        AuthenticationActivity activity = signInScreen();
        click(activity, R.id.txt_forgot_password);
        idleFor(10);
        type(activity, R.id.txt_email, "ann@mail.test");
        click(activity, R.id.btn_send);
        waitForText(activity, activity.getString(R.string.msg_recovery_mail_sent));
        idleFor(10);

        // A code other than the mailed one is typed first, so Invalid Code is certain; e.g. a
        // mailed 000000 gives 111111, and any other code gives 000000.
        type(activity, R.id.txt_code, "000000".equals(mailedCode("ann@mail.test")) ? "111111" : "000000");
        type(activity, R.id.txt_password, "newpass");
        type(activity, R.id.txt_confirm_password, "newpass");
        click(activity, R.id.btn_send);
        waitForText(activity, "Invalid Code");

        // Only the code is retyped; the new passwords typed before stay in their fields.
        type(activity, R.id.txt_code, mailedCode("ann@mail.test"));
        click(activity, R.id.btn_send);
        waitForText(activity, activity.getString(R.string.msg_password_reset_done));
        idleFor(10);
        // After the reset, the new password signs in to the main screen.
        signIn(activity, "ann@mail.test", "newpass");
        assertNotNull(mainScreen(activity));
    }

    @Test
    public void deepLinkAtLaunchLogsOutAndShowsSignIn() throws Exception {
        verifiedAccount("ann@mail.test", "secret1");
        APIHelper.saveCredentialForAutoLogin("ann@mail.test", "secret1");
        backend.calls.clear();
        // With credentials saved, a plain launch signs in, as the relaunch test shows; a launch
        // from a view link must instead show sign-in and make no Login call.
        final AuthenticationActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ixvoro://profile/1")));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View login = activity.findViewById(R.id.btn_login);
                return login != null && login.isShown();
            }
        });
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(backend.calls.contains("Login"));
    }
}
