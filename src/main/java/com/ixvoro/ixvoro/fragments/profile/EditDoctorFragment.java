/*
 * Edits a doctor record linked to a profile, covering name, clinic, designation, phone, street
 * address, country, rating, review and two switches, and saves it in the background as one Doctor.
 * Apart from the country list, nothing is fetched: a doctor passed in fills the form, and without
 * one the form is prefilled from the user's location. The country spinner is filled when the
 * country list reply arrives, and that reply then selects the doctor's country or the default. A
 * successful save reports an update or a creation to the base class's listener.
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
import com.ixvoro.ixvoro.entities.Country;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.LocationDetails;
import com.ixvoro.ixvoro.entities.profile.Doctor;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class EditDoctorFragment extends EditEntityFragment
{
    /**
     * Bound by ButterKnife.bind in onCreateView and null before that call.
     */
    @BindView(R.id.input_name)          EditText      input_name;
    @BindView(R.id.input_clinicName)    EditText      input_clinicName;
    @BindView(R.id.input_designation)   EditText      input_designation;
    /**
     * This phone input is read and written through getPhoneNumber and setPhoneNumber rather than
     * as plain text.
     */
    @BindView(R.id.input_phone)         CountryPhoneEditText      input_phone;
    @BindView(R.id.input_street)        EditText      input_street;
    @BindView(R.id.input_suburb)        EditText      input_suburb;
    @BindView(R.id.input_city)          EditText      input_city;
    @BindView(R.id.input_postal_code)   EditText      input_postal_code;
    @BindView(R.id.input_state)         EditText      input_state;
    @BindView(R.id.spinner_countries)   Spinner       spinner_countries;
    @BindView(R.id.input_rating)        AppCompatRatingBar input_rating;
    @BindView(R.id.input_review)        EditText      input_review;

    @BindView(R.id.switch_enabled)      Switch        switch_enabled;
    @BindView(R.id.switch_visible)      Switch        switch_visible;

    @BindView(R.id.btn_save)            CircularProgressButton btn_save;

    private Profile profile;
    /**
     * Null when a new doctor is being added; save then builds a new Doctor and reports a creation.
     */
    private Doctor doctor;

    /**
     * compulsoryFields must pass Helper.validate and properFields must pass Helper.isProper before
     * anything is sent. The phone is in both lists, while the postal code is only in the second
     * and is not compulsory.
     */
    List<View> compulsoryFields = new ArrayList<>();
    List<View> properFields = new ArrayList<>();

    public static EditDoctorFragment newInstance(Profile profile, Doctor doctor)
    {
        EditDoctorFragment fragment = new EditDoctorFragment();
        fragment.profile = profile;
        fragment.doctor = doctor;
        // The arguments keep both values for onCreate if the fragment is recreated; the fields set
        // above do not survive that.
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "doctor", doctor);
        return fragment;
    }

    /**
     * Selects the doctor's stored country in the spinner. Each step that cannot resolve falls back
     * to setDefaultCountry: no doctor, no country name, a name Country.getFromCountryName does not
     * know, no adapter yet, or a country missing from the list.
     */
    private void updateDefaultCountry()
    {
        if (doctor != null)
        {
            String selected_country_name = doctor.getCountry();
            if (selected_country_name != null)
            {
                Country selected_country = Country.getFromCountryName(selected_country_name);
                if (selected_country != null)
                {
                    ArrayAdapter<Country> adapter = (ArrayAdapter<Country>) spinner_countries.getAdapter();
                    if (adapter != null)
                    {
                        // getPosition gives -1 when the list holds no equal Country.
                        int index = adapter.getPosition(selected_country);
                        if (index >= 0)
                            spinner_countries.setSelection(index, true);
                        else
                            setDefaultCountry();
                    }
                    else
                        setDefaultCountry();
                }
                else
                    setDefaultCountry();
            }
            else
                setDefaultCountry();
        }
            else
            setDefaultCountry();
    }

    /**
     * Uses the current user's location country code, or the fixed code "IN" when there are no
     * location details. It selects that country only if the code maps to a Country present in the
     * adapter; otherwise the selection is left as it is.
     */
    private void setDefaultCountry() //IN
    {
        String selected_country_locale = "IN";
        if(AppUser.getCurrentUser().getLocationDetails() != null)
            selected_country_locale = AppUser.getCurrentUser().getLocationDetails().getCountryCode();

        Country selected_country = Country.getCountryFromLocale(selected_country_locale);
        if (selected_country != null)
        {
            ArrayAdapter<Country> adapter = (ArrayAdapter<Country>) spinner_countries.getAdapter();
            if (adapter != null)
            {
                int index = adapter.getPosition(selected_country);
                if (index >= 0)
                    spinner_countries.setSelection(index, true);
            }
        }
    }

    /**
     * Prefills state and city from the user's location; unlike the address form, it does not
     * prefill the postal code.
     */
    private void setDefaultRegions()
    {
        LocationDetails locationDetails = AppUser.getCurrentUser().getLocationDetails();
        if(locationDetails != null)
        {
            input_state.setText(locationDetails.getRegionName());
            input_city.setText(locationDetails.getCity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null)
        {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            doctor = Helper.fromArguments(this, "doctor", Doctor.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root_view = inflater.inflate(R.layout.fragment_edit_doctor, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);

        // These lists are cleared first, so a new view does not add its views again.
        compulsoryFields.clear();
        properFields.clear();
        compulsoryFields.add(input_name);
        compulsoryFields.add(input_phone);
        properFields.add(input_phone);
        properFields.add(input_postal_code);

        // Without a doctor, setDefaultCountry selects nothing unless the spinner already has an
        // adapter. The country is then chosen when loadCountries's reply calls
        // updateDefaultCountry, which falls back to the default.
        if(doctor != null)
            bindViewsWithEntity();
        else
        {
            setDefaultCountry();
            setDefaultRegions();
        }

        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(Helper.validate(compulsoryFields) && Helper.isProper(properFields)) {
                    // postal code is optional, but if given it must be 4 to 10 characters long
                    if (Helper.isValid(input_postal_code.getText().toString()) && (input_postal_code.length() < 4 || input_postal_code.length() > 10)) {
                        // Example: a 3-character code marks the field and returns before
                        // showProgress, so the button stays idle and nothing is sent.
                        Helper.setError(input_postal_code);
                        return;
                    }

                    showProgress();

                    // An existing Doctor is changed in place, which keeps anything the form does
                    // not show; otherwise a new one is built.
                    Doctor _doctor;
                    if(doctor != null)
                        _doctor = doctor;
                    else
                        _doctor = new Doctor();

                    _doctor.setName(input_name.getText().toString());
                    _doctor.setClinicName(input_clinicName.getText().toString());
                    _doctor.setTitleDesignation(input_designation.getText().toString());
                    _doctor.setPhone(input_phone.getPhoneNumber());
                    _doctor.setStreet(input_street.getText().toString());
                    _doctor.setSuburb(input_suburb.getText().toString());
                    _doctor.setCity(input_city.getText().toString());
                    _doctor.setState(input_state.getText().toString());
                    _doctor.setPostcode(input_postal_code.getText().toString());
                    // The country is stored as the selected Country's Nicename, the name
                    // updateDefaultCountry later resolves. With no selection, the previous country
                    // stays.
                    if(spinner_countries.getSelectedItem() != null)
                        _doctor.setCountry(((Country)spinner_countries.getSelectedItem()).Nicename);
                    _doctor.setReview(input_review.getText().toString());
                    // The rating bar's float value is stored, and bindViewsWithEntity casts the
                    // stored rating back to float.
                    _doctor.setRating(input_rating.getRating());
                    _doctor.setActive(switch_enabled.isChecked());
                    _doctor.setVisible(switch_visible.isChecked());
                    _doctor.setUserProfileId(profile.getId());
                    _doctor.setUserId(AppUser.getCurrentUser().getId());

                    // This local shadows the field, so the callback uses the saved object, while
                    // EditDoctorFragment.this.doctor still tells an edit from a new entry.
                    Doctor doctor = _doctor;
                    APIHelper.saveEntityInBackground(_doctor, new APIHelper.TaskListener()
                    {
                        @Override
                        public void onTaskDone(Object object)
                        {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // Non-null means the form opened on an existing doctor: the field
                            // takes the saved object and an update is reported. Otherwise a
                            // creation is reported and the field stays null.
                            if (EditDoctorFragment.this.doctor != null)
                            {
                                EditDoctorFragment.this.doctor = doctor;
                                Helper.showToast(getContext(), "Information Updated");
                                mListener.onEntityUpdated(profile, doctor);
                            }
                            else
                            {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, doctor);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem)
                        {
                            // Every outcome returns the button to idle, so the user can try again.
                            hideProgress();
                            Helper.showToast(getContext(), problem);
                        }

                        @Override
                        public void onConnectionError()
                        {
                            hideProgress();
                            Helper.showConnectionError(getContext());
                        }
                    });
                }
            }
        });
        // Runs for every new view, so a recreated view fetches the list again.
        loadCountries();
        return root_view;
    }

    /**
     * The spinner gets its adapter, and with it its country, only when this reply arrives. On
     * failure only a message is shown and no country list is installed.
     */
    void loadCountries()
    {
        APIHelper.getCountriesInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener()
        {
            @Override
            public void onTaskDone(Object object)
            {
                // A reply that arrives after the fragment has left its host has no context, and is
                // dropped.
                if (getContext() == null)
                    return;
                // The reply is cast to a list of Country and shown in the order received.
                List<Country> countries = (List<Country>) object;
                ArrayAdapter<Country> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, countries);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_countries.setAdapter(adapter);
                updateDefaultCountry();
            }

            @Override
            public void onTaskFailed(String problem)
            {
                Helper.showToast(getContext(), problem);
            }

            @Override
            public void onConnectionError()
            {
                Helper.showConnectionError(getContext());
            }
        });
    }

    private void showProgress()
    {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }
    private void hideProgress()
    {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Copies every field except the country from doctor into the form, so doctor must be non-null.
     */
    void bindViewsWithEntity()
    {
        input_name.setText(doctor.getName());
        input_clinicName.setText(doctor.getClinicName());
        input_designation.setText(doctor.getTitleDesignation());
        input_phone.setPhoneNumber(doctor.getPhone());
        input_street.setText(doctor.getStreet());
        input_suburb.setText(doctor.getSuburb());
        input_city.setText(doctor.getCity());
        input_state.setText(doctor.getState());
        input_postal_code.setText(doctor.getPostcode());
        input_rating.setRating((float)doctor.getRating());
        input_review.setText(doctor.getReview());
        switch_enabled.setChecked(doctor.isActive());
        switch_visible.setChecked(doctor.isVisible());
    }

    /**
     * getProfile and getEntity give the base class the profile and the doctor, which is null for a
     * new entry.
     */
    @Override
    Profile getProfile()
    {
        return profile;
    }

    @Override
    Entity getEntity()
    {
        return doctor;
    }
}
