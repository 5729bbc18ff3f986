/*
 * Edits or creates one insurance record for a profile, using a form bound by ButterKnife.
 * onCreateView fills the currency spinner from APIHelper.CURRENCIES before it copies an existing
 * record into the views, so the stored currency can be selected. Saving needs two checks: the
 * required views must be filled, and the policy number and cover amount must pass a format check.
 * Only then are the views written into the existing or a new Insurance, tagged with the profile
 * and user ids, and saved through APIHelper in the background, with the update or creation
 * reported to the host listener. The cover amount travels as a string that is parsed back into a
 * double for display.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.os.Bundle;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.Insurance;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;
import com.ixvoro.ixvoro.utils.CurrencyEditText;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.Helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class EditInsuranceFragment extends EditEntityFragment {
    @BindView(R.id.input_company_name)
    EditText input_company_name;
    @BindView(R.id.input_policy_number)
    EditText input_policy_number;
    @BindView(R.id.input_policy_end_date)
    DatePickerEditText input_policy_end_date;
    @BindView(R.id.input_phone)
    CountryPhoneEditText input_phone;
    @BindView(R.id.input_cover_amount)
    CurrencyEditText input_cover_amount;
    @BindView(R.id.spinner_currencies)
    Spinner spinner_currencies;
    @BindView(R.id.input_notes)
    EditText input_notes;
    @BindView(R.id.input_rating)
    AppCompatRatingBar input_rating;
    @BindView(R.id.input_review)
    EditText input_review;

    @BindView(R.id.switch_enabled)
    Switch switch_enabled;
    @BindView(R.id.switch_visible)
    Switch switch_visible;

    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    private Profile profile;
    private Insurance insurance;

    /**
     * The views Helper.validate requires to be filled.
     */
    List<View> compulsoryFields = new ArrayList<>();
    /**
     * The views that must also pass Helper.isProper; policy number and cover amount sit in both
     * lists.
     */
    List<View> properFields = new ArrayList<>();

    /**
     * Keeps profile and insurance on the fields for immediate use and in the arguments for
     * onCreate to read back after the system recreates the fragment; a null insurance means a new
     * record.
     */
    public static EditInsuranceFragment newInstance(Profile profile, Insurance insurance) {
        EditInsuranceFragment fragment = new EditInsuranceFragment();
        fragment.profile = profile;
        fragment.insurance = insurance;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "insurance", insurance);
        return fragment;
    }

    public EditInsuranceFragment() {
    }

    /**
     * Selects the spinner entry equal to the record's currency. It does nothing for a new record,
     * a record with no currency, or a spinner with no adapter yet. A currency absent from the list
     * gives getPosition -1, which leaves the spinner on its current entry.
     */
    private void updateDefaultCurrency() {
        if (insurance != null) {
            String selected_currency = insurance.getCurrency();
            if (selected_currency != null) {
                // The adapter set in onCreateView holds the currency strings, which makes this
                // cast hold.
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner_currencies.getAdapter();
                if (adapter != null) {
                    int index = adapter.getPosition(selected_currency);

                    if (index >= 0) {
                        spinner_currencies.setSelection(index, true);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            insurance = Helper.fromArguments(this, "insurance", Insurance.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_edit_insurance, container, false);

        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);

        // Appended on each onCreateView, so the views of an earlier view are cleared first.
        compulsoryFields.clear();
        properFields.clear();
        compulsoryFields.add(input_company_name);
        compulsoryFields.add(input_policy_number);
        compulsoryFields.add(input_policy_end_date);
        compulsoryFields.add(input_cover_amount);

        properFields.add(input_policy_number);
        properFields.add(input_cover_amount);

        // The adapter must be set before bindViewsWithEntity runs, since updateDefaultCurrency
        // looks the currency up in it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, APIHelper.CURRENCIES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_currencies.setAdapter(adapter);


        if (insurance != null) {
            bindViewsWithEntity();
        }

        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The && stops at the first failure, so isProper runs only once every required
                // view is filled.
                if (Helper.validate(compulsoryFields) && Helper.isProper(properFields)) {

                    showProgress();

                    final Insurance _insurance;
                    if (insurance != null) {
                        // An edit writes into the passed-in object itself; a create builds a fresh
                        // one.
                        _insurance = insurance;
                    } else {
                        _insurance = new Insurance();
                    }

                    _insurance.setCompanyName(input_company_name.getText().toString());
                    _insurance.setPolicyNumber(input_policy_number.getText().toString());
                    _insurance.setPolicyEndDate(input_policy_end_date.getDate());
                    _insurance.setPhone(input_phone.getPhoneNumber());

                    // The amount is stored as a string built from the double, so 1500.5 becomes
                    // "1500.5" and 1500 becomes "1500.0". If parsing fails, the stack trace is
                    // printed, the record keeps its previous amount (or none for a new record),
                    // and the save still goes ahead.
                    try {
                        double coverAmount = input_cover_amount.getCurrencyDouble();
                        _insurance.setCoverAmount(coverAmount + "");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The currency is written only when the spinner has a selection; otherwise the
                    // stored currency is left as it was.
                    if (spinner_currencies.getSelectedItem() != null) {
                        _insurance.setCurrency(spinner_currencies.getSelectedItem().toString());
                    }

                    _insurance.setNotes(input_notes.getText().toString());

                    _insurance.setRating(input_rating.getRating());
                    _insurance.setReview(input_review.getText().toString());

                    _insurance.setVisible(switch_visible.isChecked());

                    // Both profile and the current user are dereferenced here, so neither may be
                    // null when save is pressed.
                    _insurance.setUserProfileId(profile.getId());
                    _insurance.setUserId(AppUser.getCurrentUser().getId());

                    APIHelper.saveEntityInBackground(_insurance, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object result) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // Update or create is chosen by whether the form was opened with a
                            // record, not by the server's result.
                            if (insurance != null) {
                                insurance = _insurance;
                                Helper.showToast(getContext(), "Information Updated");

                                mListener.onEntityUpdated(profile, _insurance);
                            } else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, _insurance);
                            }

                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            // A failure only stops the spinner and shows the message, so the form
                            // keeps its input for another try.
                            hideProgress();
                            Helper.showToast(getContext(), problem);
                        }

                        @Override
                        public void onConnectionError() {
                            hideProgress();
                            Helper.showConnectionError(getContext());
                        }
                    });

                }
            }
        });

        return root_view;

    }

    /**
     * Spins because indeterminate mode is on; hideProgress returns the button to idle.
     */
    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Copies the record into the views, so it must run after the views are bound and the currency
     * adapter is set.
     */
    void bindViewsWithEntity() {
        input_company_name.setText(insurance.getCompanyName());
        input_policy_number.setText(insurance.getPolicyNumber());
        input_policy_end_date.setDate(insurance.getPolicyEndDate());
        input_phone.setPhoneNumber(insurance.getPhone());

        // A null or non-numeric stored amount throws here; the error is printed and the amount
        // view is left as it was, while the views below are still filled.
        try {
            double coverAmount = Double.parseDouble(insurance.getCoverAmount());
            input_cover_amount.setDoubleText(coverAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        input_notes.setText(insurance.getNotes());
        input_rating.setRating((float) insurance.getRating());
        input_review.setText(insurance.getReview());

        switch_visible.setChecked(insurance.isVisible());

        // Done last, against the adapter that onCreateView set before calling this method.
        updateDefaultCurrency();
    }

    /**
     * Give the base class the profile and the record this form edits.
     */
    @Override
    Profile getProfile() {
        return profile;
    }

    /**
     * Null while a new record is being created.
     */
    @Override
    Entity getEntity() {
        return insurance;
    }
}
