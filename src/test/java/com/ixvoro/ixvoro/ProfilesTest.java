/*
 * Drives the app's profile screens end to end against the backend inherited from AppTestBase. The
 * flows covered are signing in, filling and saving the personal form, editing, deleting, opening
 * the dashboard and preview, and picking a new profile picture. Each test checks both what the
 * screen shows and what the backend stored, reading the stored side back through savedProfile. The
 * helpers pass their conditions to waitFor, so assertions run only once the expected fragment is
 * on top and its data is shown. MIA is the seed given to signedIn, so those tests start with one
 * person profile already listed.
 */
package com.ixvoro.ixvoro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ixvoro.ixvoro.fragments.PreviewProfileFragment;
import com.ixvoro.ixvoro.fragments.ViewProfileFragment;
import com.ixvoro.ixvoro.fragments.profile.EditPeronalInfoFragment;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.FileUploadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating, editing, deleting, opening and previewing profiles, and changing a profile's picture.
 */
public class ProfilesTest extends AppTestBase {

    /**
     * Seed JSON for one person profile (UserTypeId 1), in stored form. The screens show some of
     * these values differently: "OPos" appears as "O+" and "F" as "Female".
     */
    private static final String MIA = "\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"Gender_2\":\"F\",\"BloodGroup_2\":\"OPos\",\"Mobile\":\"44 7700900123\",\"DateOfBirth\":\"2010-05-12T00:00:00\",\"Height\":\"150 cm\",\"UserTypeId\":1";

    /**
     * Scans the signed-in user's stored profiles in order and returns the first whose FirstName
     * matches exactly, or null. The delete test relies on that null to prove the profile was
     * removed.
     */
    private JsonObject savedProfile(String firstName) throws Exception {
        for (JsonObject profile : backend.profilesOf(userId))
            if (firstName.equals(profile.get("FirstName").getAsString()))
                return profile;
        return null;
    }

    /**
     * Picks a spinner entry by its display text rather than by its position.
     */
    private static void select(final MainActivity main, final int spinnerId, final String item) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner is looked up again on every check, so a view replaced while the form
                // loads is still found.
                Spinner spinner = find(main, spinnerId);
                for (int i = 0; i < spinner.getCount(); i++) {
                    if (spinner.getItemAtPosition(i).toString().equals(item)) {
                        spinner.setSelection(i);
                        return true;
                    }
                }
                // Returning false when the text is absent lets waitFor try again once the adapter
                // has been filled, since a spinner's choices may arrive after the form appears.
                return false;
            }
        });
    }

    private static void waitForRow(final MainActivity main, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are required: the row text alone could still belong to a screen that
                // is being left, so home must also be on top.
                return top(main) instanceof com.ixvoro.ixvoro.fragments.HomeFragment && shows(main, text);
            }
        });
    }

    /**
     * Fills every field of the new-profile form with fixed values except the first name; passing
     * "" leaves that required field empty.
     */
    private void fillNewProfile(MainActivity main, String firstName) throws Exception {
        type(main, R.id.input_first_name, firstName);
        type(main, R.id.input_last_name, "Lee");
        ((DatePickerEditText) find(main, R.id.input_dob)).onDateSet(null, 2010, 4, 12);
        ((Spinner) ((ViewGroup) find(main, R.id.input_mobile)).getChildAt(0)).setSelection(14);
        // Above this line, onDateSet takes a zero-based month, so 4 means May and the date matches
        // 2010-05-12. The phone widget's country-code spinner is set by position, and this line
        // fills only the number part.
        phoneField(main, R.id.input_mobile).setText("7700900123");
        select(main, R.id.spinner_gender, "Female");
        select(main, R.id.spinner_blood_group, "O+");
        select(main, R.id.spinner_height, "150 cm");
    }

    /**
     * No seed is given, so signing in lands on the personal form. After the first save, home lists
     * the person and the empty view is hidden.
     */
    @Test
    public void firstSignInOpensTheFormAndCreatesAPersonThenAPet() throws Exception {
        final MainActivity main = signedIn();
        waitForTop(main, EditPeronalInfoFragment.class);
        fillNewProfile(main, "Mia");
        click(main, R.id.btn_save);
        waitForRow(main, "Mia Lee");
        JsonObject mia = savedProfile("Mia");
        assertEquals("F", mia.get("Gender_2").getAsString());
        assertEquals("OPos", mia.get("BloodGroup_2").getAsString());
        // The stored Mobile joins the country code and the typed number with a space.
        assertEquals("44 7700900123", mia.get("Mobile").getAsString());
        assertFalse(find(main, R.id.empty).isShown());

        // A second profile is added as a pet; idleFor(10) runs pending work so option_pet can be
        // clicked.
        click(main, R.id.btn_add_profile);
        idleFor(10);
        click(main, R.id.option_pet);
        fillNewProfile(main, "Rex");
        type(main, R.id.input_pet, "Dog");
        type(main, R.id.input_breed, "Beagle");
        click(main, R.id.btn_save);
        waitForRow(main, "Rex Lee");
        // UserTypeId 2 marks the pet, against 1 for the person profile seeded elsewhere.
        assertEquals(2, savedProfile("Rex").get("UserTypeId").getAsInt());
        assertEquals("Beagle", savedProfile("Rex").get("Breed").getAsString());
    }

    @Test
    public void anEmptyRequiredFieldShowsItsErrorAndSendsNothing() throws Exception {
        final MainActivity main = signedIn();
        waitForTop(main, EditPeronalInfoFragment.class);
        fillNewProfile(main, "");
        // Clearing the recorded calls first means only calls made by this save are checked.
        backend.calls.clear();
        click(main, R.id.btn_save);
        idleFor(100);
        assertNotNull(((EditText) find(main, R.id.input_first_name)).getError());
        assertFalse(backend.calls.contains("SaveProfilePersonal"));
    }

    /** Opens Mia's form from her row, once it has loaded what was saved. */
    private static void editMia(final MainActivity main) throws Exception {
        // Waiting for the row ensures the list holds the saved profile before its edit button is
        // clicked. The height spinner is checked last, so the form counts as loaded only once that
        // choice has been applied.
        waitForRow(main, "Mia Lee");
        click(main, R.id.btn_edit);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof EditPeronalInfoFragment
                        && "Mia".equals(((EditText) find(main, R.id.input_first_name)).getText().toString())
                        && ((Spinner) find(main, R.id.spinner_height)).getSelectedItem() != null
                        && ((Spinner) find(main, R.id.spinner_height)).getSelectedItem().toString().equals("150 cm");
            }
        });
    }

    @Test
    public void editingLoadsWhatWasSavedAndTheRowShowsTheChange() throws Exception {
        final MainActivity main = signedIn(MIA);
        editMia(main);
        assertEquals("Female", ((Spinner) find(main, R.id.spinner_gender)).getSelectedItem().toString());
        assertEquals("O+", ((Spinner) find(main, R.id.spinner_blood_group)).getSelectedItem().toString());
        // The phone field shows only the number part, without the "44" code that is stored in
        // front of it.
        assertEquals("7700900123", phoneField(main, R.id.input_mobile).getText().toString());

        type(main, R.id.input_first_name, "Maya");
        click(main, R.id.btn_save);
        // The row text follows the new first name, and the stored gender must be unchanged by the
        // edit.
        waitForRow(main, "Maya Lee");
        assertEquals("F", savedProfile("Maya").get("Gender_2").getAsString());
    }

    @Test
    public void aProfileSavedAfterItsFormIsLeftIsKept() throws Exception {
        final MainActivity main = signedIn(MIA);
        editMia(main);
        type(main, R.id.input_first_name, "Maya");
        // clickThenLeave clicks save and leaves the form at once; the save must still reach the
        // backend and home must end on top.
        clickThenLeave(main, R.id.btn_save);
        assertNotNull(savedProfile("Maya"));
        assertTrue(top(main) instanceof com.ixvoro.ixvoro.fragments.HomeFragment);
    }

    @Test
    public void aNewProfileFormLeftBeforeItsChoicesComeKeepsTheApp() throws Exception {
        final MainActivity main = signedIn(MIA);
        waitForRow(main, "Mia Lee");
        // Opening and leaving the new-profile form both happen while this thread holds the
        // backend's monitor. After waitForReplies, home must still be on top.
        synchronized (backend) {
            click(main, R.id.btn_add_profile);
            waitForTop(main, EditPeronalInfoFragment.class);
            main.onBackPressed();
        }
        waitForReplies();
        assertTrue(top(main) instanceof com.ixvoro.ixvoro.fragments.HomeFragment);
    }

    @Test
    public void aNewHomeRecreatedBeforeItsFirstListOpensTheFormOnce() throws Exception {
        // This test starts with no profiles, so the form opens; after recreation, the wait also
        // covers the height spinner getting its adapter.
        waitForTop(signedIn(), EditPeronalInfoFragment.class);
        final MainActivity recreated = recreateMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(recreated) instanceof EditPeronalInfoFragment && ((Spinner) find(recreated, R.id.spinner_height)).getAdapter() != null;
            }
        });
        // Two fragments means home plus one form, so the recreated activity did not open a second
        // copy of the form.
        assertEquals(2, recreated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void deletingFromTheRowNeedsTheConfirmation() throws Exception {
        final MainActivity main = signedIn(MIA);
        waitForRow(main, "Mia Lee");

        // The first delete is cancelled with the negative button and the profile must remain; the
        // second is confirmed.
        click(main, R.id.btn_delete);
        idleFor(10);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertNotNull(savedProfile("Mia"));

        click(main, R.id.btn_delete);
        idleFor(10);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shows(main, "Mia Lee");
            }
        });
        assertEquals(null, savedProfile("Mia"));
        // With the only profile gone, the empty view shows again.
        assertTrue(find(main, R.id.empty).isShown());
    }

    /**
     * Signs in with the seed, opens the first list row and returns once its dashboard is on top.
     */
    private MainActivity dashboardOfMia() throws Exception {
        final MainActivity main = signedIn(MIA);
        waitForRow(main, "Mia Lee");
        RecyclerView list = find(main, R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForTop(main, ViewProfileFragment.class);
        return main;
    }

    @Test
    public void openingAProfileShowsItsDashboard() throws Exception {
        MainActivity main = dashboardOfMia();
        waitForText(main, "Mia Lee");
        for (String tile : new String[]{"Personal info", "Emergency contacts", "Address"})
            assertTrue(tile, shows(main, tile));
        // the header and the twelve section tiles
        assertEquals(13, ((RecyclerView) find(main, R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void thePreviewListsTheProfileInGroups() throws Exception {
        final MainActivity main = dashboardOfMia();
        click(main, R.id.btn_preview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top(main) instanceof PreviewProfileFragment && shows(main, "Personal info") && shows(main, "Mia");
            }
        });
        // The preview renders stored values in display form: "OPos" becomes "O+", and Mobile gains
        // a leading "+".
        assertTrue(shows(main, "O+"));
        assertTrue(shows(main, "+44 7700900123"));
        RecyclerView groups = find(main, R.id.recyclerView);
        // Scrolling to the last group binds it, since a RecyclerView only creates views for rows
        // near the visible area; "Products" is expected there.
        groups.scrollToPosition(groups.getAdapter().getItemCount() - 1);
        idleFor(10);
        assertTrue(shows(main, "Products"));
    }

    @Test
    public void theMainScreenRecreatedOverAProfileAndItsPreviewStartsAgainAtHome() throws Exception {
        final MainActivity main = dashboardOfMia();
        click(main, R.id.btn_preview);
        waitForTop(main, PreviewProfileFragment.class);
        // The recreated activity starts at home and lists the profile again, rather than restoring
        // the dashboard or the preview.
        waitForRow(recreateMain(), "Mia Lee");
    }

    @Test
    public void aPictureAllowedAfterItsScreenIsLeftIsNotAskedFor() throws Exception {
        final MainActivity main = dashboardOfMia();
        // The change-picture button is clicked and left at once, first on the dashboard and then
        // on the edit form; afterwards home must be on top.
        clickThenLeave(main, R.id.btn_change_dp);
        editMia(main);
        clickThenLeave(main, R.id.btn_change_dp);
        assertTrue(top(main) instanceof com.ixvoro.ixvoro.fragments.HomeFragment);
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Drains every activity started for result. None may be the content picker, so neither
        // left-behind request went on to ask for a picture.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null)
            assertFalse(Intent.ACTION_GET_CONTENT.equals(started.intent.getAction()));
    }

    @Test
    public void aNewPictureIsUploadedAndSavedForTheProfile() throws Exception {
        final MainActivity main = dashboardOfMia();
        // A 400 by 300 PNG written to the app cache is what the picker result will point at.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(main, R.id.btn_change_dp);
        Intent pick = startedForResult(main, Intent.ACTION_GET_CONTENT);
        // The picker's answer is delivered by hand, carrying the file's URI as its data.
        shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // runTransfers drives the upload before the wait for the stored profile to gain
        // ProfilePic.
        runTransfers();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return savedProfile("Mia").has("ProfilePic");
            }
        });
        String key = savedProfile("Mia").get("ProfilePic").getAsString();
        // The stored value is a key, which getImagePathToDisplay turns into a URL that must point
        // at the test backend.
        String url = FileUploadHelper.getImagePathToDisplay(key);
        assertTrue(url, url.startsWith(backend.baseUrl() + "/"));
        try (InputStream in = new URL(url).openStream()) {
            Bitmap uploaded = android.graphics.BitmapFactory.decodeStream(in);
            // The fetched image is 200 px wide, half of the 400 px picked, so the app scales the
            // picture before uploading it.
            assertEquals(200, uploaded.getWidth());
        }
    }
}
