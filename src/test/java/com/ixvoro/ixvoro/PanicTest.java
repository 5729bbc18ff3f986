/*
 * Signs in with three profiles and opens the panic screen: Mia has a contact and an address, Rex
 * has a contact, and Zoe has none. The tests choose a profile in the picker dialog, then check the
 * screen's details and the profile the backend stores for the user. The helpers wait for the
 * screen's refresh to stop and for the picker to list all three profiles before acting.
 */
package com.ixvoro.ixvoro;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvoro.ixvoro.fragments.PanicProfileSettingFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Choosing, seeing and changing the profile that the panic button stands for.
 */
public class PanicTest extends AppTestBase {

    /**
     * Ids of Mia's and Rex's profiles, found by first name in panicScreen and used for contacts,
     * the address and SavePanicAlert.
     */
    private String mia, rex;

    private MainActivity panicScreen() throws Exception {
        final MainActivity main = signedIn("\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"UserTypeId\":1",
                "\"FirstName\":\"Rex\",\"LastName\":\"Lee\",\"UserTypeId\":2", "\"FirstName\":\"Zoe\",\"LastName\":\"Lee\",\"UserTypeId\":1");
        for (com.google.gson.JsonObject profile : backend.profilesOf(userId)) {
            String first = profile.get("FirstName").getAsString();
            if (first.equals("Mia"))
                mia = profile.get("Id").getAsString();
            if (first.equals("Rex"))
                rex = profile.get("Id").getAsString();
        }
        // Zoe gets no contact, which is the case the last test relies on.
        contact(mia, "Bob", "44 7700900111");
        contact(rex, "Kim", "44 7700900222");
        // The screen is expected to join these fields as "1 High Street, Leeds, United Kingdom".
        call("SaveUserProfileAddress", "{\"UserId\":\"" + userId + "\",\"UserProfileId\":\"" + mia + "\",\"Address1\":\"1 High Street\",\"AddressCity\":\"Leeds\",\"AddressCountry\":\"United Kingdom\"}");
        waitForText(main, "Mia Lee");
        openPanic(main);
        return main;
    }

    private void contact(String profileId, String name, String phone) throws Exception {
        call("SaveProfileEmergency", "{\"UserId\":\"" + userId + "\",\"UserProfileId\":\"" + profileId + "\",\"FirstName\":\"" + name + "\",\"LastName\":\"Lee\",\"Relationship\":\"Father\",\"Phone1\":\"" + phone + "\"}");
    }

    private static void openPanic(final MainActivity main) throws Exception {
        click(main, R.id.btn_panic);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the panic screen is on top and its refresh has stopped, so the
                // checks see the loaded state.
                return top(main) instanceof PanicProfileSettingFragment && !((android.support.v4.widget.SwipeRefreshLayout) find(main, R.id.progress)).isRefreshing();
            }
        });
    }

    /** The picker the screen opened, once its profiles are listed. */
    private static DialogFragment picker(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.prompt_profile_panic));
                // Three children means every profile is bound; a pick made earlier could miss its
                // row.
                return picker != null && picker.getView() != null && ((RecyclerView) picker.getView().findViewById(R.id.list)).getChildCount() == 3;
            }
        });
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.prompt_profile_panic));
    }

    private static void pick(DialogFragment picker, String name) {
        RecyclerView list = picker.getView().findViewById(R.id.list);
        // Clicks every row whose name starts with the text; among Mia, Rex and Zoe Lee, each first
        // name matches exactly one row.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().startsWith(name))
                list.getChildAt(i).performClick();
    }

    private static void waitForPanicProfile(final MainActivity main, final String name) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(main, name) && find(main, R.id.recyclerView).isShown();
            }
        });
    }

    @Test
    public void aProfileWithContactsIsChosenAndShownAgain() throws Exception {
        MainActivity main = panicScreen();
        // With no panic profile chosen yet, the empty view shows.
        assertTrue(find(main, R.id.empty).isShown());
        click(main, R.id.btn_set_panic_profile);
        pick(picker(main), "Mia");
        waitForPanicProfile(main, "Mia Lee");
        assertTrue(shows(main, "1 High Street, Leeds, United Kingdom"));
        assertTrue(shows(main, "Bob Lee"));
        // The stored phone "44 7700900111" is shown with a leading "+".
        assertTrue(shows(main, "+44 7700900111"));

        // Reopening the screen must load the chosen profile back from the backend.
        main.onBackPressed();
        openPanic(main);
        waitForPanicProfile(main, "Mia Lee");
        assertTrue(shows(main, "Bob Lee"));
    }

    @Test
    public void theFootersButtonChangesItToAnotherProfile() throws Exception {
        MainActivity main = panicScreen();
        // Sets Mia on the backend directly, with the current app token, so that the reopened
        // screen starts from her.
        call("SavePanicAlert", "{\"UserId\":\"" + userId + "\",\"AppToken\":\"" + com.ixvoro.ixvoro.entities.AppUser.getCurrentUser().getAppToken() + "\",\"ProfileId\":\"" + mia + "\"}");
        main.onBackPressed();
        openPanic(main);
        waitForPanicProfile(main, "Mia Lee");
        click(main, R.id.btn_change);
        pick(picker(main), "Rex");
        // Rex's details show his contact Kim Lee and none of Mia's.
        waitForPanicProfile(main, "Kim Lee");
        assertFalse(shows(main, "Bob Lee"));
        assertEquals(rex, backend.panicProfileOf(userId));
    }

    @Test
    public void aProfileWithoutContactsCannotBePickedAndDismissingChangesNothing() throws Exception {
        MainActivity main = panicScreen();
        // Cleared so that the check below sees only calls made from here on.
        backend.calls.clear();
        click(main, R.id.btn_set_panic_profile);
        DialogFragment picker = picker(main);
        pick(picker, "Zoe");
        idleFor(10);
        // Zoe has no contacts, so picking her is refused with this toast and the picker stays
        // open.
        assertEquals(main.getString(R.string.msg_error_panic_select), ShadowToast.getTextOfLatestToast());
        assertNotNull(picker.getDialog());
        assertTrue(picker.getDialog().isShowing());

        // Closing the picker with its back icon saves nothing: there is no SavePanicAlert call, no
        // stored profile, and the empty view is still shown.
        picker.getView().findViewById(R.id.ic_back).performClick();
        idleFor(100);
        assertFalse(backend.calls.contains("SavePanicAlert"));
        assertEquals(null, backend.panicProfileOf(userId));
        assertTrue(find(main, R.id.empty).isShown());
    }
}
