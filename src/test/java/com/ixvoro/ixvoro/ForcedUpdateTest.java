/*
 * Makes the test backend report "2.0" as the newest version, so that launching stops at the update
 * screen. The tests check that no login is shown or attempted, and that its button opens the app's
 * store listing. They also check that the update screen is still waiting when an activity stopped
 * during the splash comes back to the foreground.
 */
package com.ixvoro.ixvoro;

import android.content.Intent;
import android.os.Bundle;

import com.ixvoro.ixvoro.fragments.UpdateAppFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A backend that knows a newer version stops the app at the update screen.
 */
public class ForcedUpdateTest extends AppTestBase {

    /**
     * The version the test backend reports as newest to the app.
     */
    @Override
    protected String newestVersion() {
        return "2.0";
    }

    @Test
    public void newerVersionStopsAtTheUpdateScreen() throws Exception {
        final AuthenticationActivity activity = launch();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.btn_update) != null;
            }
        });
        idleFor(100);
        // At the update screen there is no login button and no Login call has been made.
        assertNull(activity.findViewById(R.id.btn_login));
        assertFalse(backend.calls.contains("Login"));

        click(activity, R.id.btn_update);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package.
        assertEquals("market://details?id=com.ixvoro.ixvoro", store.getDataString());
    }

    @Test
    public void theUpdateScreenComesAfterTheAppWentToTheBackgroundDuringTheSplash() throws Exception {
        launch();
        // A second activity is set up and then paused, saved and stopped, so that the splash ends
        // while it is in the background.
        final ActivityController<AuthenticationActivity> controller = Robolectric.buildActivity(AuthenticationActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        controller.pause().saveInstanceState(new Bundle()).stop();
        idleFor(3100);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update fragment must be in place even though the activity's state was saved
                // while stopped; coming back to the foreground must then show its button.
                return controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof UpdateAppFragment;
            }
        });
        controller.start().resume();
        idleFor(10);
        assertTrue(controller.get().findViewById(R.id.btn_update).isShown());
    }
}
