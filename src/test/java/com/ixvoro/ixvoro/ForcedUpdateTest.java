package com.ixvoro.ixvoro;

import android.content.Intent;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A backend that knows a newer version stops the app at the update screen.
 */
public class ForcedUpdateTest extends AppTestBase {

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
        assertNull(activity.findViewById(R.id.btn_login));
        assertFalse(backend.calls.contains("Login"));

        click(activity, R.id.btn_update);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixvoro.ixvoro", store.getDataString());
    }
}
