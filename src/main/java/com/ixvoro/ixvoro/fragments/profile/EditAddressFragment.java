/*
 * Edits the single address of a profile through a form of text fields, a country spinner and an
 * active switch. On save the form is copied into an Address and sent to the server in the
 * background. onCreateView starts up to two background requests: one for the country list and,
 * when no address was passed in, one for the profile's addresses. Either reply may arrive first,
 * and each ends by choosing the spinner's country, so the later reply settles it. A successful
 * save copies city and country onto the profile and reports an update or a creation to the
 * listener held by the base class.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.os.Bundle;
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
import com.ixvoro.ixvoro.entities.profile.Address;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class EditAddressFragment extends EditEntityFragment
{
    /**
     * Filled in by ButterKnife.bind in onCreateView and cleared again by the binding's unbind, so
     * these are null outside the life of a view.
     */
    @BindView(R.id.input_address1)      EditText      input_address1;
    @BindView(R.id.input_address2)      EditText      input_address2;
    @BindView(R.id.input_landmark)      EditText      input_landmark;
    @BindView(R.id.input_suburb)        EditText      input_suburb;
    @BindView(R.id.input_city)          EditText      input_city;
    @BindView(R.id.input_postal_code)   EditText      input_postal_code;
    @BindView(R.id.input_state)         EditText      input_state;
    @BindView(R.id.spinner_countries)   Spinner       spinner_countries;

    @BindView(R.id.switch_enabled)      Switch        switch_enabled;

    @BindView(R.id.btn_save)            CircularProgressButton btn_save;

    /**
     * Set by newInstance or restored in onCreate. address stays null when the profile has no
     * address yet; then onCreateView fetches the profile's addresses, and save creates a new one
     * unless that fetch finds one.
     */
    private Profile profile;
    private Address address;

    /**
     * Views the save button checks with Helper.validate before anything is sent; rebuilt on each
     * onCreateView.
     */
    List<View> compulsoryFields = new ArrayList<>();

    /**
     * The profile and address are held in plain fields and kept in the arguments, from which
     * onCreate restores them if the system recreates the fragment.
     */
    public static EditAddressFragment newInstance(Profile profile, Address address)
    {
        EditAddressFragment fragment = new EditAddressFragment();
        fragment.profile = profile;
        fragment.address = address;
        // The arguments survive recreation, unlike the two fields set just above.
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "address", address);
        return fragment;
    }

    /**
     * Selects the stored country in the spinner once the adapter exists. Any step that cannot
     * resolve falls back to setDefaultCountry: no name, an unknown name, no adapter yet, or a
     * country not in the list. With no address, the default country is selected; an address
     * that loadProfileAddress finds later selects its own.
     */
    private void updateDefaultCountry()
    {
        if (address != null)
        {
            String selected_country_name = address.getAddressCountry();
            if (selected_country_name != null)
            {
                Country selected_country = Country.getFromCountryName(selected_country_name);
                if (selected_country != null)
                {
                    ArrayAdapter<Country> adapter = (ArrayAdapter<Country>) spinner_countries.getAdapter();
                    if (adapter != null)
                    {
                        // getPosition compares by equals and gives -1 when no equal Country is in
                        // the list, which hands the choice to the default.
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
     * Takes the current user's location country code, or the fixed code "IN" when there are no
     * location details. It selects that country only if the code maps to a Country that is present
     * in the adapter; otherwise the spinner keeps its current selection.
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
     * Prefills state, city and postal code from the user's location details; it runs only when the
     * fetched address list is empty, so it never overwrites loaded values.
     */
    private void setDefaultRegions()
    {
        LocationDetails locationDetails = AppUser.getCurrentUser().getLocationDetails();
        if(locationDetails != null)
        {
            input_state.setText(locationDetails.getRegionName());
            input_city.setText(locationDetails.getCity());
            input_postal_code.setText(locationDetails.getZip());
        }
    }

    /**
     * Set to true once the country list reply has arrived and the adapter is in place.
     */
    boolean countriesDataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null)
        {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            address = Helper.fromArguments(this, "address", Address.class);
        }
    }

    /**
     * getProfile and getEntity give the base class the profile and the edited address, which is
     * null while none exists yet.
     */
    @Override
    Profile getProfile()
    {
        return profile;
    }

    @Override
    Entity getEntity()
    {
        return address;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root_view = inflater.inflate(R.layout.fragment_edit_address, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);

        // The list is a field that outlives the view, so clearing it keeps a new view from
        // appending its five views after the old ones.
        compulsoryFields.clear();
        compulsoryFields.add(input_address1);
        compulsoryFields.add(input_city);
        compulsoryFields.add(input_state);
        compulsoryFields.add(input_postal_code);
        compulsoryFields.add(spinner_countries);

        // The country list and the address fetch run side by side, and updateDefaultCountry runs
        // at the end of both replies. Example: if the address reply comes first, the spinner has
        // no adapter and nothing is selected; when the countries arrive, updateDefaultCountry
        // finds the address's country name and selects it.
        loadCountries();

        if(address != null)
            bindViewsWithEntity();
        else
            loadProfileAddress();

        // Indeterminate mode makes showProgress display a spinner rather than a percentage, until
        // hideProgress returns the button to idle.
        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(Helper.validate(compulsoryFields)) {
                    // A postal code that Helper.isValid accepts must be 4 to 10 characters. A 3-
                    // or 11-character code marks the field and returns before showProgress, so the
                    // button stays idle; a 6-character code goes on.
                    if (Helper.isValid(input_postal_code.getText().toString()) && (input_postal_code.length() < 4 || input_postal_code.length() > 10)) {
                        Helper.setError(input_postal_code);
                        return;
                    }

                    showProgress();

                    // An existing address is changed in place, so fields the form does not show
                    // are kept in the saved object; otherwise a new Address is built.
                    Address _address;
                    if(address != null)
                        _address = address;
                    else
                        _address = new Address();
                    _address.setAddress1(input_address1.getText().toString());
                    _address.setAddress2(input_address2.getText().toString());
                    _address.setAddressLandmark(input_landmark.getText().toString());
                    _address.setAddressSuburb(input_suburb.getText().toString());
                    _address.setAddressCity(input_city.getText().toString());
                    _address.setAddressState(input_state.getText().toString());
                    _address.setAddressPostcode(input_postal_code.getText().toString());
                    // The country is stored by the selected Country's Nicename, the same name
                    // updateDefaultCountry later resolves with Country.getFromCountryName. With no
                    // selection, the address keeps its previous country.
                    if(spinner_countries.getSelectedItem() != null)
                        _address.setAddressCountry(((Country)spinner_countries.getSelectedItem()).Nicename);
                    _address.setActive(switch_enabled.isChecked());
                    // Links the address to its profile and to the signed-in user.
                    _address.setUserProfileId(profile.getId());
                    _address.setUserId(AppUser.getCurrentUser().getId());

                    // This local shadows the field, so the callback works on the object just
                    // saved, while EditAddressFragment.this.address still tells whether the form
                    // opened on an address.
                    Address address = _address;
                    APIHelper.saveEntityInBackground(_address, new APIHelper.TaskListener()
                    {
                        @Override
                        public void onTaskDone(Object object)
                        {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // The profile's copy of city and country is refreshed before the
                            // listener receives the profile.
                            profile.setAddressCity(address.getAddressCity());
                            profile.setAddressCountry(address.getAddressCountry());

                            // A non-null field means the form opened on an existing address, so
                            // the save is reported as an update. Otherwise it is reported as a
                            // creation and the field stays null.
                            if (EditAddressFragment.this.address != null)
                            {
                                EditAddressFragment.this.address = address;
                                Helper.showToast(getContext(), "Address Updated");
                                mListener.onEntityUpdated(profile, address);
                            }
                            else
                            {
                                Helper.showToast(getContext(), "Address Saved");
                                mListener.onEntityCreated(profile, address);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem)
                        {
                            // Every outcome returns the button to idle, so another save can be
                            // tried.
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
        return root_view;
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
     * Fetches the country list for the current user and installs it as the spinner's adapter. On
     * failure only a message is shown, and the spinner keeps whatever adapter it had.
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
                countriesDataLoaded = true;
                // The reply is cast to a list of Country, and its order is the order shown in the
                // spinner.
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

    /**
     * Asks the server for the profile's addresses while the save button shows progress; each of
     * the three outcomes hides the progress again.
     */
    void loadProfileAddress()
    {
        //init forms
        showProgress();
        APIHelper.getAddressListInBackground(profile.getId(), AppUser.getCurrentUser().getId(), new APIHelper.TaskListener()
        {
            @Override
            public void onTaskDone(Object object)
            {
                List<Address> addresses = (List<Address>) object;
                hideProgress();
                // An empty list leaves address null, so save will create one, and the form is
                // prefilled from the user's location instead.
                if(addresses.size() > 0)
                {
                    // Only the first address in the list is edited; any others are left untouched.
                    address = addresses.get(0);
                    bindViewsWithEntity();
                    // Needed here as well, because bindViewsWithEntity leaves the spinner alone
                    // and the country list may already be loaded.
                    updateDefaultCountry();
                }
                else {
                    setDefaultCountry();
                    setDefaultRegions();
                }
            }

            @Override
            public void onTaskFailed(String problem)
            {
                Helper.showToast(getContext(), problem);
                hideProgress();
            }

            @Override
            public void onConnectionError()
            {
                Helper.showConnectionError(getContext());
                hideProgress();
            }
        });
    }

    /**
     * Copies every text field and the switch from address into the form, so address must be
     * non-null. The country is set by updateDefaultCountry, not here.
     */
    void bindViewsWithEntity()
    {
        input_address1.setText(address.getAddress1());
        input_address2.setText(address.getAddress2());
        input_landmark.setText(address.getAddressLandmark());
        input_suburb.setText(address.getAddressSuburb());
        input_city.setText(address.getAddressCity());
        input_state.setText(address.getAddressState());
        input_postal_code.setText(address.getAddressPostcode());
        switch_enabled.setChecked(address.isActive());
    }
}
