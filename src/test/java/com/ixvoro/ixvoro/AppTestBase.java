package com.ixvoro.ixvoro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvoro.backend.Backend;
import com.ixvoro.ixvoro.entities.AppUser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for each test, points the app at it, and drives the screens as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A new instance for every test; it is stopped after each one.
     */
    protected Backend backend;

    /**
     * Subclasses override this to change the newest version the backend reports.
     */
    protected String newestVersion() {
        return "1.0";
    }

    @Before
    public void startBackend() throws Exception {
        backend = new Backend(newestVersion()).start(0);
        // This is static: each test resets it, and tests that repoint it rely on that reset.
        AppConfig.backendUrl = backend.baseUrl();
        // No signed-in user carries over from an earlier test.
        AppUser.setCurrentUser(null);
        // FileProvider keeps the storage roots it found in a static cache; each test has new ones.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // Reads the private static field by reflection and breaks if the support library renames
        // it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, as the app's replies arrive. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Has a 15 s wall-clock limit, so a condition that never holds fails instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Replies reach the screens as main-looper tasks, but requests run on other threads,
            // hence the sleep between polls.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Runs the replies the app is waiting for until it has no request running. */
    protected static void waitForReplies() throws Exception {
        java.lang.reflect.Field executor = com.ixvoro.ixvoro.utils.APIHelper.class.getDeclaredField("executor");
        executor.setAccessible(true);
        // The private static executor has to be a ThreadPoolExecutor for getActiveCount.
        final java.util.concurrent.ThreadPoolExecutor requests = (java.util.concurrent.ThreadPoolExecutor) executor.get(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // a reply can start another request: the two settle together
                Thread.sleep(20);
                // The request count must be zero and the looper idle at the same time.
                return requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    protected static void idleFor(long millis) {
        // Advances looper time only; delayed tasks that fall due within it are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every text the screen shows: labels, buttons, field contents and the snackbar. */
    protected static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * Skips views that are not shown, along with their children. An empty field gives its hint in
     * brackets, so a hint of Email gives "[Email]".
     */
    private static void collect(View view, StringBuilder text) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            text.append('[').append(((TextView) view).getHint()).append("]\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }

    protected static boolean shows(Activity activity, String text) {
        // This is a substring match, so absence of a whole name is checked through the rows
        // instead.
        return screenText(activity).contains(text);
    }

    /** The view with this id on the screen in front: the top screen of the main screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(Activity activity, int id) {
        // The top screen is searched first, and the activity only when the id is not there.
        if (activity instanceof MainActivity && top((MainActivity) activity) != null) {
            View view = top((MainActivity) activity).getView().findViewById(id);
            if (view != null)
                return (T) view;
        }
        return (T) activity.findViewById(id);
    }

    /** The number field of a CountryPhoneEditText on the screen in front. */
    protected static EditText phoneField(MainActivity main, int id) {
        // Relies on the number field being the group's second child.
        return (EditText) ((ViewGroup) find(main, id)).getChildAt(1);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) find(activity, id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        find(activity, id).performClick();
    }

    /** Clicks while the stand-in is held, then leaves the screen before its reply comes. */
    protected void clickThenLeave(MainActivity main, int id) throws Exception {
        // The back press runs while the lock keeps the reply back, so the reply lands after the
        // screen is gone.
        synchronized (backend) {
            click(main, id);
            main.onBackPressed();
        }
        waitForReplies();
    }

    /** Recreates the main screen, as the system does on rotation, while the stand-in is held. */
    protected MainActivity recreateMain() throws Exception {
        synchronized (backend) {
            // Under the lock, replies to requests from the old activity can only arrive after it
            // has been replaced.
            mainController.recreate();
        }
        waitForReplies();
        return mainController.get();
    }

    /** Posts to the stand-in as the app does; returns its reply. */
    protected JsonObject call(String action, String json) throws Exception {
        // For a non-2xx reply, getInputStream throws an IOException.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/mobileapi/api/UI/" + action).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Opens the link of the last mail sent to this address, as the user would. */
    protected String openMailedLink(String email) throws Exception {
        // Takes the first http link in the last mail and fails the test when there is none.
        // Returns the body of the page it opens.
        Matcher m = Pattern.compile("(http://\\S+)").matcher(backend.lastMailTo(email));
        assertNotNull(m.find() ? m.group(1) : null);
        try (InputStream in = new URL(m.group(1)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected String mailedCode(String email) {
        // Returns the first run of six digits in the last mail, or null if there is none.
        Matcher m = Pattern.compile("(\\d{6})").matcher(backend.lastMailTo(email));
        return m.find() ? m.group(1) : null;
    }

    /** Registers and verifies an account through the stand-in's own endpoints; returns its id. */
    protected String verifiedAccount(String email, String password) throws Exception {
        // The name is always Ann Lee, which is what the account screen shows. The link must be
        // opened before the login can succeed.
        call("Register", "{\"FirstName\":\"Ann\",\"LastName\":\"Lee\",\"Email\":\"" + email + "\",\"Password\":\"" + password + "\"}");
        openMailedLink(email);
        return call("Login", "{\"Email\":\"" + email + "\",\"Password\":\"" + password + "\"}")
                .getAsJsonObject("Data").get("Id").getAsString();
    }

    /** The last entry screen launched and the last main screen started, to recreate them as the system does. */
    protected ActivityController<AuthenticationActivity> entry;
    protected ActivityController<MainActivity> mainController;

    /** Launches the app and lets the splash pass; the intro is answered when it shows. */
    protected AuthenticationActivity launch(Intent intent) throws Exception {
        entry = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup();
        final AuthenticationActivity activity = entry.get();
        // Lets 3.1 s of looper time pass before the next started activity is checked.
        idleFor(3100);
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // The peek leaves a non-intro activity queued, so mainScreen can still take it.
        if (next != null && next.getComponent().getClassName().equals(IntroActivity.class.getName())) {
            shadowOf(activity).getNextStartedActivity();
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            click(intro, R.id.btn_done);
            // The intro's result is handed back by hand, since no system routes it here.
            shadowOf(activity).receiveResult(next, shadowOf(intro).getResultCode(), null);
        }
        return activity;
    }

    protected AuthenticationActivity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Launches the app with no saved sign-in and waits for the sign-in screen. */
    protected AuthenticationActivity signInScreen() throws Exception {
        final AuthenticationActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.btn_login) != null && activity.findViewById(R.id.btn_login).isShown();
            }
        });
        return activity;
    }

    protected String userId;

    /** A verified account with these profiles, signed in at launch; the main screen it reaches. */
    protected MainActivity signedIn(String... profiles) throws Exception {
        // The email and password are fixed, so a second call in one test registers the same email
        // again.
        userId = verifiedAccount("ann@mail.test", "secret1");
        for (String profile : profiles)
            addProfile(profile);
        // a first launch finishes the intro and reaches the sign-in screen; the sign-in is saved after it
        signInScreen();
        com.ixvoro.ixvoro.utils.APIHelper.saveCredentialForAutoLogin("ann@mail.test", "secret1");
        // This second launch signs in with the saved credential and starts the main screen.
        return mainScreen(launch());
    }

    /** Saves a profile for the signed-in user through the stand-in's endpoint; returns its id. */
    protected String addProfile(String fieldsJson) throws Exception {
        // The fields are spliced in after UserId, so they must be bare fields without braces. The
        // reply's Data is the new id.
        return call("SaveProfilePersonal", "{\"UserId\":\"" + userId + "\"," + fieldsJson + "}").get("Data").getAsString();
    }

    /** Plays the system's part for the upload service the app started, until its uploads end. */
    protected static void runTransfers() throws Exception {
        Intent service;
        // Keeps going until no service start is pending, including any started while a command
        // runs.
        while ((service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(com.amazonaws.mobileconnectors.s3.transferutility.TransferService.class, service)
                    .create().startCommand(0, 1);
        }
    }

    /** The next activity that the app started for a result with this action, once it has. */
    protected static Intent startedForResult(final Activity activity, final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                org.robolectric.shadows.ShadowActivity.IntentForResult next;
                // Activities started with other actions are taken off the queue and dropped.
                while (found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null)
                    if (action.equals(next.intent.getAction()))
                        found[0] = next.intent;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The next activity that the app started with this action, once it has. */
    protected static Intent started(final Activity activity, final String action) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while (found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null)
                    if (action.equals(next.getAction()))
                        found[0] = next;
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until a screen of this type is in front, resumed. */
    protected static void waitForTop(final MainActivity main, final Class<?> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A screen still being attached has no view or is not yet resumed.
                return type.isInstance(top(main)) && top(main).getView() != null && top(main).isResumed();
            }
        });
    }

    /** Clicks the dashboard's tile with this title. */
    protected static void openTile(final MainActivity main, String title) throws Exception {
        android.support.v7.widget.RecyclerView grid = find(main, R.id.recyclerView);
        // Position 0 is never checked. Each position is scrolled to so that its holder exists.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            idleFor(10);
            android.support.v7.widget.RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && ((TextView) holder.itemView.findViewById(R.id.text)).getText().toString().equals(title)) {
                holder.itemView.performClick();
                waitForTop(main, com.ixvoro.ixvoro.fragments.EntityListFragment.class);
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** The screen on top of the main screen. */
    protected static android.support.v4.app.Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(activity, text);
            }
        });
    }

    /** The main screen the app started, once it has started one. */
    protected MainActivity mainScreen(final Activity from) throws Exception {
        // Peeks until an activity is started, then takes it. Each call replaces mainController.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return mainController.get();
    }
}
