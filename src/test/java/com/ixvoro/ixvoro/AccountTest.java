/*
 * Drives the account screen end to end against the backend that AppTestBase starts. Each test
 * signs in with one profile through signedIn, opens the screen from the menu, then types, clicks
 * and waits for fragments to reach the top. waitFor polls the main looper until replies land.
 * Helpers seed addresses and users by calling the backend directly. Some tests hold the backend's
 * monitor while they click and leave, so the reply comes after the form is gone, and then check
 * that the saved data still reaches AppUser and the screen.
 */
package com.ixvoro.ixvoro;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.fragments.AccountSettingsFragment;
import com.ixvoro.ixvoro.fragments.EditAppUserAddressesFragment;
import com.ixvoro.ixvoro.fragments.EditGeneralSettingsFragment;
import com.ixvoro.ixvoro.fragments.EditUserFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account: its screen, names and password, addresses, users and their profiles, log out.
 */
public class AccountTest extends AppTestBase {

    /**
     * The profile fields passed to signedIn. The account screen is opened only after "Mia Lee"
     * shows, which is how callers know the main screen has loaded this profile.
     */
    private static final String MIA = "\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"UserTypeId\":1";

    /**
     * Returns only once both the address and the user progress bars are gone, so callers can read
     * both lists right away. main must already be able to show Mia Lee.
     */
    private static MainActivity account(final MainActivity main) throws Exception {
        waitForText(main, "Mia Lee");
        shadowOf(main).clickMenuItem(R.id.action_account);
        waitForTop(main, AccountSettingsFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(main, R.id.progress_addresses).getVisibility() == View.GONE && find(main, R.id.progress_users).getVisibility() == View.GONE;
            }
        });
        return main;
    }

    /**
     * Works only after signedIn has set a current user; before that getCurrentUser gives nothing
     * to read the token from.
     */
    private String token() {
        return AppUser.getCurrentUser().getAppToken();
    }

    private void addUser(String first) throws Exception {
        call("SaveUser", "{\"AccountUserId\":\"" + userId + "\",\"AppToken\":\"" + token() + "\",\"FirstName\":\"" + first + "\",\"LastName\":\"Kay\",\"Email\":\"" + first.toLowerCase() + "@mail.test\"}");
    }

    /**
     * Matches each item's toString and returns the Id of the first item named United Kingdom, or
     * null when there is none. The cast assumes the spinner holds Country items.
     */
    private static String unitedKingdomId(Spinner countries) {
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().equals("United Kingdom"))
                return ((com.ixvoro.ixvoro.entities.Country) countries.getItemAtPosition(i)).Id;
        return null;
    }

    /** Fills the address form's required fields once its countries have come. */
    private static void fillAddress(final MainActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) find(main, R.id.spinner_countries)).getCount() > 0;
            }
        });
        // Only text fields are set here. The country stays at whatever the spinner selected, and
        // callers pick another one if they need it.
        type(main, R.id.input_first_name, "Ann");
        type(main, R.id.input_last_name, "Lee");
        type(main, R.id.input_address1, "1 High Street");
        type(main, R.id.input_city, "Leeds");
        type(main, R.id.input_state, "West Yorkshire");
        type(main, R.id.input_postal_code, "LS1 4AP");
    }

    @Test
    public void theAccountShowsNameEmailAddressesAndUsers() throws Exception {
        MainActivity main = signedIn(MIA);
        waitForText(main, "Mia Lee");
        // The address and user are saved after the main screen shows but before the account screen
        // opens, so the load in account picks them up.
        call("SaveAppUserAddress", "{\"UserId\":\"" + userId + "\",\"AddressTypeId\":1,\"Address1\":\"1 High Street\",\"City\":\"Leeds\",\"Postcode\":\"LS1 4AP\"}");
        addUser("Bob");
        account(main);
        // Ann Lee and her email come from the registered account, not from the Mia Lee profile.
        // The saved address shows its non-empty parts joined by commas, and N/A marks an address
        // slot with nothing saved.
        for (String shown : new String[]{"Ann Lee", "ann@mail.test", "1 High Street, Leeds, LS1 4AP", "N/A", "Bob Kay", "bob@mail.test"})
            assertTrue(shown, shows(main, shown));
    }

    @Test
    public void namesAndPasswordAreChanged() throws Exception {
        final MainActivity main = account(signedIn(MIA));
        click(main, R.id.btn_edit_account);
        waitForTop(main, EditGeneralSettingsFragment.class);
        type(main, R.id.input_first_name, "Anna");
        type(main, R.id.input_last_name, "Lane");
        type(main, R.id.input_current_password, "wrong1");
        type(main, R.id.input_new_password, "better2");
        type(main, R.id.input_confirm_new_password, "better3");
        click(main, R.id.btn_save);
        // The confirmation differs from the new password, so save is refused with an error on the
        // confirm field.
        assertNotNull(((EditText) find(main, R.id.input_confirm_new_password)).getError());

        // Once the passwords match, the wrong current password is sent, and the reply shows as
        // this toast.
        type(main, R.id.input_confirm_new_password, "better2");
        click(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "The current password is wrong".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // secret1 is the password signedIn registered the account with.
        type(main, R.id.input_current_password, "secret1");
        click(main, R.id.btn_save);
        waitForTop(main, AccountSettingsFragment.class);
        assertTrue(shows(main, "Anna Lane"));
        // Logging in directly with the new password shows that the backend changed it, not only
        // the screen.
        assertTrue(call("Login", "{\"Email\":\"ann@mail.test\",\"Password\":\"better2\"}").get("Success").getAsBoolean());
        // the new password is kept for auto-login: a later launch signs in with it
        assertNotNull(mainScreen(launch()));
    }

    @Test
    public void aBillingAddressIsAddedThenEditedWithItsCountry() throws Exception {
        final MainActivity main = account(signedIn(MIA));
        // A fresh account has no billing address, so N/A shows.
        assertTrue(shows(main, "N/A"));
        click(main, R.id.btn_edit_addresses_billing);
        waitForTop(main, EditAppUserAddressesFragment.class);
        fillAddress(main);
        // a new address starts at the country of the current location; the stand-in knows none
        assertEquals("IN", ((com.ixvoro.ixvoro.entities.Country) ((Spinner) find(main, R.id.spinner_countries)).getSelectedItem()).Iso);
        Spinner countries = find(main, R.id.spinner_countries);
        // uk keeps the Id so that the reopened form can be checked for reselecting it. The loop
        // below selects the same item by its position.
        final String uk = unitedKingdomId(countries);
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().equals("United Kingdom"))
                countries.setSelection(i);
        click(main, R.id.btn_save);
        waitForTop(main, AccountSettingsFragment.class);
        // This address was saved through the form with a state and a country, so both appear in
        // the joined text.
        assertTrue(shows(main, "1 High Street, Leeds, West Yorkshire, United Kingdom, LS1 4AP"));

        click(main, R.id.btn_edit_addresses_billing);
        waitForTop(main, EditAppUserAddressesFragment.class);
        // On reopening, the form must select the saved country once the countries have loaded. The
        // wait therefore compares the Id rather than a position.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner spinner = find(main, R.id.spinner_countries);
                return spinner.getSelectedItem() != null && ((com.ixvoro.ixvoro.entities.Country) spinner.getSelectedItem()).Id.equals(uk);
            }
        });
        assertEquals("Leeds", ((EditText) find(main, R.id.input_city)).getText().toString());
    }

    @Test
    public void theAccountScreenStillLogsOutWhenItsAddressesFailToLoad() throws Exception {
        final MainActivity main = signedIn(MIA);
        waitForText(main, "Mia Lee");
        // Changed after the main screen has loaded, so only the requests made from here on go to
        // this address.
        AppConfig.backendUrl = "http://127.0.0.1:1";
        shadowOf(main).clickMenuItem(R.id.action_account);
        waitForTop(main, AccountSettingsFragment.class);
        // Only the addresses progress is awaited, and logout is clicked without waiting for the
        // users list.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(main, R.id.progress_addresses).getVisibility() == View.GONE;
            }
        });
        click(main, R.id.btn_logout);
        // Logout still starts the sign-in activity after the address load has gone to the changed
        // address.
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountFormsLeftBeforeTheirRepliesKeepWhatWasSaved() throws Exception {
        final MainActivity main = account(signedIn(MIA));
        click(main, R.id.btn_edit_account);
        waitForTop(main, EditGeneralSettingsFragment.class);
        type(main, R.id.input_first_name, "Anna");
        // The save reply comes only after the form has been popped. The wait checks that the
        // current user still took the new first name and that the account screen is back on top.
        clickThenLeave(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Anna".equals(AppUser.getCurrentUser().getFirstName()) && top(main) instanceof AccountSettingsFragment;
            }
        });

        // left before its countries come
        synchronized (backend) {
            // Holding the backend keeps the countries request unanswered until back has popped the
            // form.
            click(main, R.id.btn_edit_addresses_billing);
            waitForTop(main, EditAppUserAddressesFragment.class);
            main.onBackPressed();
        }
        waitForTop(main, AccountSettingsFragment.class);
        // The reopened form is used for a real save, again left before the reply. The billing
        // address must still reach the current user.
        click(main, R.id.btn_edit_addresses_billing);
        waitForTop(main, EditAppUserAddressesFragment.class);
        fillAddress(main);
        // left before its save is answered
        clickThenLeave(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppUser.getCurrentUser().getBillingAddress() != null && top(main) instanceof AccountSettingsFragment;
            }
        });
    }

    /** The row of the account screen's user with this name. */
    private static View userRow(MainActivity main, String name) {
        // Reads list_users as a LinearLayout of direct child rows and compares txt_name exactly,
        // so a renamed user's old name gives null.
        LinearLayout users = find(main, R.id.list_users);
        for (int i = 0; i < users.getChildCount(); i++)
            if (((TextView) users.getChildAt(i).findViewById(R.id.txt_name)).getText().toString().equals(name))
                return users.getChildAt(i);
        return null;
    }

    @Test
    public void usersAreAddedEditedAndLinkedToAProfile() throws Exception {
        final MainActivity main = account(signedIn(MIA));
        click(main, R.id.txt_add_users);
        waitForTop(main, EditUserFragment.class);
        type(main, R.id.input_first_name, "Bob");
        type(main, R.id.input_last_name, "Kay");
        type(main, R.id.input_email, "bob@mail.test");
        click(main, R.id.btn_save);
        // Waits for both the return to the account screen and the new row, because the list fills
        // from the save's reply.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof AccountSettingsFragment && userRow(main, "Bob Kay") != null;
            }
        });

        userRow(main, "Bob Kay").performClick();
        waitForTop(main, EditUserFragment.class);
        // Clicking a row opens the same edit form, filled with that user's saved email.
        assertEquals("bob@mail.test", ((EditText) find(main, R.id.input_email)).getText().toString());
        type(main, R.id.input_first_name, "Rob");
        click(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof AccountSettingsFragment && userRow(main, "Rob Kay") != null;
            }
        });
        // Editing replaces the row instead of adding a second one.
        assertNull(userRow(main, "Bob Kay"));

        userRow(main, "Rob Kay").findViewById(R.id.section_link).performClick();
        // The link picker is a dialog found by this tag. With only the Mia Lee profile saved, its
        // list should hold exactly one row.
        final String tag = main.getString(R.string.prompt_profile_link_spinner);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
                return picker != null && picker.getView() != null && ((RecyclerView) picker.getView().findViewById(R.id.list)).getChildCount() == 1;
            }
        });
        ((RecyclerView) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.list)).getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return userRow(main, "Rob Kay").findViewById(R.id.img_linked_profile).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(main.getString(R.string.msg_profile_linking_done, "Rob Kay"), ShadowToast.getTextOfLatestToast());

        // Leaving and reopening reloads the screen, so a visible icon shows that the link was
        // saved, not only drawn.
        main.onBackPressed();
        account(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = userRow(main, "Rob Kay");
                return row != null && row.findViewById(R.id.img_linked_profile).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void loggingOutShowsSignInAndTheNextLaunchDoesNotSignIn() throws Exception {
        final MainActivity main = account(signedIn(MIA));
        click(main, R.id.btn_logout);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TASK removes the main screen from the task, so back from sign-in cannot return to
        // it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        assertNull(AppUser.getCurrentUser());

        // Cleared so the check below sees only the calls of the next launch.
        backend.calls.clear();
        final AuthenticationActivity later = launch(next);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return later.findViewById(R.id.btn_login) != null && later.findViewById(R.id.btn_login).isShown();
            }
        });
        // The launch reaches the sign-in screen without calling Login, so logging out also dropped
        // what auto-login would use.
        assertFalse(backend.calls.contains("Login"));
    }
}
