/*
 * Tests the sections of a profile's dashboard through one shared add, list, edit and delete flow:
 * contacts, doctors, medications, conditions, allergies, other info, hospitalizations, insurance
 * and products. A Section describes how to fill one section's form for its n-th entry and what the
 * list row must then show. runSection drives the flow and checks the backend's stored entries by
 * section type. Further tests cover a save that finishes after its form is left, recreation over a
 * section, and validation errors that send nothing. Others cover a product already linked to
 * another profile and the address form's country.
 */
package com.ixvoro.ixvoro;

import android.content.DialogInterface;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvoro.ixvoro.fragments.EntityListFragment;
import com.ixvoro.ixvoro.fragments.ViewProfileFragment;
import com.ixvoro.ixvoro.fragments.profile.EditEntityFragment;
import com.ixvoro.ixvoro.utils.CurrencyEditText;
import com.ixvoro.ixvoro.utils.DatePickerEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sections of a profile, run from its dashboard: add, list, edit and delete entries.
 */
public class SectionsTest extends AppTestBase {

    /**
     * Seed person profile without Height or Weight; these tests only need one listed profile.
     */
    private static final String MIA = "\"FirstName\":\"Mia\",\"LastName\":\"Lee\",\"Gender_2\":\"F\",\"BloodGroup_2\":\"OPos\",\"Mobile\":\"44 7700900123\",\"DateOfBirth\":\"2010-05-12T00:00:00\",\"UserTypeId\":1";

    /** How one section's form is filled for its n-th entry, and what its list row then shows. */
    private abstract static class Section {
        /**
         * tile is the dashboard label passed to openTile; type is the backend entry type that
         * entriesOf counts.
         */
        final String tile, type;

        Section(String tile, String type) {
            this.tile = tile;
            this.type = type;
        }

        /**
         * Fills the form for entry n. runSection calls it with 1 and 2 for new entries, and with 3
         * when editing entry 1.
         */
        abstract void fill(MainActivity main, int n);

        /**
         * Text of the row's first line for entry n, which is used to find the row.
         */
        abstract String primary(int n);

        /**
         * Text expected on the row's second line for entry n.
         */
        abstract String secondary(int n);

        /** Checks what the edit form shows of entry n, as loaded again. */
        void checkLoaded(MainActivity main, int n) {
        }
    }

    private static void phone(MainActivity main, int id, String number) {
        // Only the number part of the phone widget is set; its country code is left as it is.
        phoneField(main, id).setText(number);
    }

    /**
     * Signs in with the seed and opens the dashboard of the first list row.
     */
    private MainActivity dashboard() throws Exception {
        final MainActivity main = signedIn(MIA);
        waitForText(main, "Mia Lee");
        ((RecyclerView) find(main, R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitForTop(main, ViewProfileFragment.class);
        return main;
    }

    /** Opens the dashboard, then the new-entry form of this section. */
    private MainActivity newEntry(String tile) throws Exception {
        MainActivity main = dashboard();
        openTile(main, tile);
        // The add action is an options-menu item, clicked through the activity's shadow.
        shadowOf(main).clickMenuItem(R.id.action_add_entity);
        waitForTop(main, EditEntityFragment.class);
        return main;
    }

    /** The list row whose first line shows this text. */
    private static View row(MainActivity main, String primary) {
        // Only rows currently attached to the RecyclerView are searched, so a row scrolled out of
        // view returns null just like a missing one.
        RecyclerView list = find(main, R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView value = list.getChildAt(i).findViewById(R.id.txt_primary_value);
            if (value != null && value.getText().toString().equals(primary))
                return list.getChildAt(i);
        }
        return null;
    }

    private static void waitForRow(final MainActivity main, final String primary, final boolean present) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The isResumed check stops a list still covered by a closing form from counting.
                // Passing present as false waits for the row to disappear instead.
                return top(main) instanceof EntityListFragment && top(main).isResumed() && (row(main, primary) != null) == present;
            }
        });
    }

    private static void confirm() {
        // The short idle lets the confirmation dialog show before its positive button is clicked.
        idleFor(10);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void runSection(Section section) throws Exception {
        MainActivity main = dashboard();
        openTile(main, section.tile);
        // Two entries are added, so the later steps can edit one and delete the other.
        for (int n = 1; n <= 2; n++) {
            shadowOf(main).clickMenuItem(R.id.action_add_entity);
            waitForTop(main, EditEntityFragment.class);
            section.fill(main, n);
            click(main, R.id.btn_save);
            waitForRow(main, section.primary(n), true);
        }
        for (int n = 1; n <= 2; n++) {
            View row = row(main, section.primary(n));
            // Both rows are read back after both saves, so both must still be attached to the
            // list.
            assertEquals(section.secondary(n), ((TextView) row.findViewById(R.id.txt_seconday_value)).getText().toString());
        }
        // The backend must hold exactly two entries of this type, one per save.
        assertEquals(2, backend.entriesOf(section.type).size());

        // edit the first: the form shows what was saved, and the change is listed
        row(main, section.primary(1)).findViewById(R.id.btn_edit).performClick();
        waitForTop(main, EditEntityFragment.class);
        section.checkLoaded(main, 1);
        // Entry 1's form is refilled with entry 3's values. The row for entry 1 must then be gone
        // while entry 3's appears, so the edit replaced the entry instead of adding another.
        section.fill(main, 3);
        click(main, R.id.btn_save);
        waitForRow(main, section.primary(3), true);
        assertTrue(row(main, section.primary(1)) == null);

        // delete the second from the list, after confirming
        row(main, section.primary(2)).findViewById(R.id.btn_delete).performClick();
        // Deleting from the list asks for confirmation, and only the positive answer removes the
        // row.
        confirm();
        waitForRow(main, section.primary(2), false);

        // delete the edited one from its edit screen
        row(main, section.primary(3)).findViewById(R.id.btn_edit).performClick();
        waitForTop(main, EditEntityFragment.class);
        // The edit screen's delete is a menu item and also asks for confirmation.
        shadowOf(main).clickMenuItem(R.id.action_delete_entity);
        confirm();
        waitForRow(main, section.primary(3), false);
        // Both deletions reached the backend, leaving no entries of this type.
        assertTrue(backend.entriesOf(section.type).isEmpty());
    }

    /**
     * Shared by the three sections whose form is a label and notes; the row shows them as its
     * first and second lines.
     */
    private static class GenericInfoSection extends Section {
        GenericInfoSection(String tile, String type) {
            super(tile, type);
        }

        @Override
        void fill(MainActivity main, int n) {
            type(main, R.id.input_label, "Label " + n);
            type(main, R.id.input_notes, "Notes " + n);
        }

        @Override
        String primary(int n) {
            return "Label " + n;
        }

        @Override
        String secondary(int n) {
            return "Notes " + n;
        }
    }

    @Test
    public void emergencyContacts() throws Exception {
        // The phone's country code is not set, so the row is expected to show "+1 " before the
        // typed number; for example, n = 2 shows "+1 770090002".
        runSection(new Section("Emergency contacts", "EmergencyContact") {
            @Override
            void fill(MainActivity main, int n) {
                type(main, R.id.input_first_name, "Bob" + n);
                type(main, R.id.input_last_name, "Kay");
                type(main, R.id.input_email, "bob" + n + "@mail.test");
                phone(main, R.id.input_phone1, "77009000" + n);
            }

            @Override
            String primary(int n) {
                return "Bob" + n + " Kay";
            }

            @Override
            String secondary(int n) {
                return "+1 77009000" + n;
            }
        });
    }

    @Test
    public void aContactSavedAfterItsFormIsLeftIsKept() throws Exception {
        // Only the first name and phone are filled, which is enough for a save; clickThenLeave
        // leaves the form right after clicking save.
        MainActivity main = newEntry("Emergency contacts");
        type(main, R.id.input_first_name, "Bob");
        phone(main, R.id.input_phone1, "770090001");
        clickThenLeave(main, R.id.btn_save);
        // One stored contact, with the list on top, shows the save completed after the form was
        // left.
        assertEquals(1, backend.entriesOf("EmergencyContact").size());
        assertTrue(top(main) instanceof EntityListFragment);
    }

    @Test
    public void theMainScreenRecreatedOverASectionAndItsNewEntryStartsAgainAtHome() throws Exception {
        // Recreating with the new-entry form on top returns to home with the profile listed, not
        // to the section.
        MainActivity main = newEntry("Other info");
        MainActivity recreated = recreateMain();
        waitForTop(recreated, com.ixvoro.ixvoro.fragments.HomeFragment.class);
        waitForText(recreated, "Mia Lee");
    }

    @Test
    public void doctors() throws Exception {
        runSection(new Section("Doctors", "Doctor") {
            @Override
            void fill(MainActivity main, int n) {
                type(main, R.id.input_name, "Dr Ada " + n);
                type(main, R.id.input_clinicName, "Clinic " + n);
                // checkLoaded below reads the phone back from the edit form, since the row shows
                // the clinic instead.
                phone(main, R.id.input_phone, "5550100" + n);
            }

            @Override
            String primary(int n) {
                return "Dr Ada " + n;
            }

            @Override
            String secondary(int n) {
                return "Clinic " + n;
            }

            @Override
            void checkLoaded(MainActivity main, int n) {
                assertEquals("5550100" + n, phoneField(main, R.id.input_phone).getText().toString());
            }
        });
    }

    @Test
    public void medications() throws Exception {
        runSection(new Section("Medications", "Medication") {
            @Override
            void fill(MainActivity main, int n) {
                type(main, R.id.input_medicine_name, "Aspirin " + n);
                // Dosage and frequency are combined on the row; for example, n = 2 shows "200 mg
                // (daily)".
                type(main, R.id.input_dosage, n + "00 mg");
                type(main, R.id.input_frequency, "daily");
            }

            @Override
            String primary(int n) {
                return "Aspirin " + n;
            }

            @Override
            String secondary(int n) {
                return n + "00 mg (daily)";
            }
        });
    }

    @Test
    public void medicalConditions() throws Exception {
        runSection(new GenericInfoSection("Medical conditions", "MedicalCondition"));
    }

    @Test
    public void allergies() throws Exception {
        runSection(new GenericInfoSection("Allergies", "Allergies"));
    }

    @Test
    public void otherInfo() throws Exception {
        runSection(new GenericInfoSection("Other info", "OtherInfo"));
    }

    @Test
    public void hospitalizationsKeepTheirDateAndRating() throws Exception {
        runSection(new Section("Hospitalizations", "Hospitalization") {
            @Override
            void fill(MainActivity main, int n) {
                type(main, R.id.input_treatment_name, "Surgery " + n);
                // Next, the date callback takes a zero-based month, so 2 is March and n = 1 gives
                // 11 March 2020; the rating is set to n stars.
                type(main, R.id.input_hospital_name, "General " + n);
                ((DatePickerEditText) find(main, R.id.input_treatment_date)).onDateSet(null, 2020, 2, 10 + n);
                ((AppCompatRatingBar) find(main, R.id.input_rating)).setRating(n);
            }

            @Override
            String primary(int n) {
                return "Surgery " + n;
            }

            @Override
            String secondary(int n) {
                return "General " + n;
            }

            @Override
            void checkLoaded(MainActivity main, int n) {
                // Both dates pass through the same formatter, so the check does not depend on the
                // display format; generateDate gets 10 + n, 2, 2020 to match the date set in fill.
                assertEquals(com.ixvoro.ixvoro.utils.Helper.formatDateForUser(com.ixvoro.ixvoro.utils.Helper.generateDate(10 + n, 2, 2020)),
                        com.ixvoro.ixvoro.utils.Helper.formatDateForUser(((DatePickerEditText) find(main, R.id.input_treatment_date)).getDate()));
                // Ratings are floats, so they are compared within 0.01.
                assertEquals(n, ((AppCompatRatingBar) find(main, R.id.input_rating)).getRating(), 0.01);
            }
        });
    }

    @Test
    public void insurancesKeepTheirCurrencyAndAmount() throws Exception {
        runSection(new Section("Insurance", "Insurance") {
            @Override
            void fill(MainActivity main, int n) {
                type(main, R.id.input_company_name, "Acme " + n);
                type(main, R.id.input_policy_number, "P-10" + n);
                ((DatePickerEditText) find(main, R.id.input_policy_end_date)).onDateSet(null, 2030, 0, n);
                // Above this line, the policy end date is set to January n, 2030 (month 0). The
                // cover amount is n followed by 500, so 1500 for n = 1.
                type(main, R.id.input_cover_amount, n + "500");
                Spinner currencies = find(main, R.id.spinner_currencies);
                // The currency is selected by its index in APIHelper.CURRENCIES, which requires
                // the spinner to list currencies in that same order.
                currencies.setSelection(com.ixvoro.ixvoro.utils.APIHelper.CURRENCIES.indexOf("EUR"));
            }

            @Override
            String primary(int n) {
                return "Acme " + n;
            }

            @Override
            String secondary(int n) {
                return "P-10" + n;
            }

            @Override
            void checkLoaded(MainActivity main, int n) {
                // Currency and amount are checked here because neither appears on the row.
                assertEquals("EUR", ((Spinner) find(main, R.id.spinner_currencies)).getSelectedItem().toString());
                assertEquals(n + "500", ((CurrencyEditText) find(main, R.id.input_cover_amount)).getText().toString());
            }
        });
    }

    @Test
    public void products() throws Exception {
        runSection(new Section("Products", "Bracelet") {
            @Override
            void fill(MainActivity main, int n) {
                type(main, R.id.input_name, "Band " + n);
                // When editing (n = 3), only the name changes. The code and PIN keep entry 1's
                // values, which is why secondary(3) is "CODE1".
                if (n < 3) {
                    type(main, R.id.input_code, "CODE" + n);
                    type(main, R.id.input_pin, "123" + n);
                }
            }

            @Override
            String primary(int n) {
                return "Band " + n;
            }

            @Override
            String secondary(int n) {
                return "CODE" + (n == 3 ? 1 : n);
            }
        });
    }

    @Test
    public void aProductLinkedToAnotherProfileIsRefused() throws Exception {
        MainActivity main = dashboard();
        // A second profile, a pet, is added, and product CODE9 is linked to it through the
        // backend.
        String other = addProfile("\"FirstName\":\"Rex\",\"UserTypeId\":2");
        call("LinkBracelet", "{\"UserId\":\"" + userId + "\",\"UserProfileId\":\"" + other + "\",\"Name\":\"Tag\",\"BraceletCode\":\"CODE9\",\"BraceletPin\":\"1\"}");
        openTile(main, "Products");
        shadowOf(main).clickMenuItem(R.id.action_add_entity);
        waitForTop(main, EditEntityFragment.class);
        type(main, R.id.input_name, "Band");
        type(main, R.id.input_code, "CODE9");
        type(main, R.id.input_pin, "1");
        click(main, R.id.btn_save);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "This product is already linked to another profile".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        // The refusal appears as a toast, and the form stays open.
        assertTrue(top(main) instanceof EditEntityFragment);
    }

    @Test
    public void emptyOrIllFormedFieldsShowTheirErrorAndSendNothing() throws Exception {
        MainActivity main = newEntry("Emergency contacts");
        // Cleared first, so only calls made by these saves are checked.
        backend.calls.clear();
        phone(main, R.id.input_phone1, "7700900123");
        click(main, R.id.btn_save);
        // With the first name missing, the save shows the error on that field.
        assertNotNull(((EditText) find(main, R.id.input_first_name)).getError());

        type(main, R.id.input_first_name, "Bob");
        // A value without an @ is refused as an email.
        type(main, R.id.input_email, "bob-at-mail");
        click(main, R.id.btn_save);
        assertNotNull(((EditText) find(main, R.id.input_email)).getError());

        idleFor(100);
        assertFalse(backend.calls.contains("SaveProfileEmergency"));

        // Two back presses leave the form and then the list, returning to the dashboard.
        main.onBackPressed();
        main.onBackPressed();
        waitForTop(main, ViewProfileFragment.class);
        openTile(main, "Doctors");
        shadowOf(main).clickMenuItem(R.id.action_add_entity);
        waitForTop(main, EditEntityFragment.class);
        type(main, R.id.input_name, "Dr Ada");
        // A two-digit phone number is refused, with the error shown on the phone widget.
        phone(main, R.id.input_phone, "12");
        click(main, R.id.btn_save);
        assertNotNull(phoneField(main, R.id.input_phone).getError());
        idleFor(100);
        assertFalse(backend.calls.contains("SaveDoctor"));
    }

    @Test
    public void theAddressIsShownAgainWithItsCountry() throws Exception {
        // Position 3 of the dashboard list is expected to be the Address tile, after the header
        // and two other tiles; it opens an EditEntityFragment.
        final MainActivity main = dashboard();
        ((RecyclerView) find(main, R.id.recyclerView)).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitForTop(main, EditEntityFragment.class);
        final Callable<Boolean> countriesLoaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Spinner) find(main, R.id.spinner_countries)).getCount() > 0;
            }
        };
        // The countries spinner is filled after the form opens, so typing and selecting wait until
        // it has items.
        waitFor(countriesLoaded);
        type(main, R.id.input_address1, "1 High Street");
        type(main, R.id.input_city, "Leeds");
        type(main, R.id.input_state, "West Yorkshire");
        type(main, R.id.input_postal_code, "LS1 4AP");
        Spinner countries = find(main, R.id.spinner_countries);
        // The country is selected by its name; if no entry matches, the spinner keeps its default.
        for (int i = 0; i < countries.getCount(); i++)
            if (countries.getItemAtPosition(i).toString().equals("United Kingdom"))
                countries.setSelection(i);
        click(main, R.id.btn_save);
        waitForTop(main, ViewProfileFragment.class);
        // The country is stored by its name in AddressCountry.
        JsonObject saved = backend.entriesOf("Address").get(0);
        assertEquals("United Kingdom", saved.get("AddressCountry").getAsString());

        ((RecyclerView) find(main, R.id.recyclerView)).findViewHolderForAdapterPosition(3).itemView.performClick();
        waitForTop(main, EditEntityFragment.class);
        // On reopening, the form counts as loaded only once the saved country and the city are
        // both shown.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner spinner = find(main, R.id.spinner_countries);
                return spinner.getSelectedItem() != null && spinner.getSelectedItem().toString().equals("United Kingdom")
                        && ((EditText) find(main, R.id.input_city)).getText().toString().equals("Leeds");
            }
        });
    }
}
