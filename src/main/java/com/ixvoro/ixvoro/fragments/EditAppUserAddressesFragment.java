/*
 * Shows a form to create or edit one address of the current user and saves it through APIHelper.
 * Given an existing address, the form's text fields are filled from it. Given only a type name,
 * address stays null and state, city and postal code come from the detected location. onCreateView
 * binds the views, registers the required fields and starts loading countries in the background;
 * the spinner gets its adapter and selection only when that reply arrives. Saving validates the
 * form, builds a fresh address, sends it, then stores it on the current user and reports it to the
 * host, which onAttach requires to implement the listener.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ixvoro.ixvoro.entities.AppUserAddress;
import com.ixvoro.ixvoro.entities.Country;
import com.ixvoro.ixvoro.entities.LocationDetails;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class EditAppUserAddressesFragment extends Fragment {
    /**
     * The address being edited, or null for a new one; onCreateView and updateDefaultCountry test
     * it to choose the mode.
     */
    private AppUserAddress address;
    /**
     * Type name given to the new AppUserAddress on save; in edit mode it is copied from the edited
     * address.
     */
    private String addressType;

    @BindView(R.id.input_first_name)
    EditText input_first_name;

    @BindView(R.id.input_last_name)
    EditText input_last_name;

    @BindView(R.id.input_mobile)
    CountryPhoneEditText input_mobile;

    @BindView(R.id.input_address1)
    EditText input_address1;

    @BindView(R.id.input_address2)
    EditText input_address2;

    @BindView(R.id.input_landmark)
    EditText input_landmark;

    @BindView(R.id.input_city)
    EditText input_city;

    @BindView(R.id.input_postal_code)
    EditText input_postal_code;

    @BindView(R.id.input_state)
    EditText input_state;

    @BindView(R.id.spinner_countries)
    Spinner spinner_countries;

    @BindView(R.id.switch_enabled)
    Switch switch_enabled;

    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    /**
     * Views Helper.validate must accept before a save is sent; filled in onCreateView after the
     * views are bound.
     */
    List<View> compulsoryFields = new ArrayList<>();

    boolean countriesDataLoaded = false;

    private OnFragmentInteractionListener mListener;
    public EditAppUserAddressesFragment() {
        // Required empty public constructor
    }

    /**
     * Edit mode: the given address must not be null, since its type name is read here.
     */
    public static EditAppUserAddressesFragment newInstance(AppUserAddress address) {
        EditAppUserAddressesFragment fragment = new EditAppUserAddressesFragment();
        fragment.address = address;
        fragment.addressType = address.getAddressTypeName();
        return fragment;
    }

    public static EditAppUserAddressesFragment newInstance(String addressType) {
        EditAppUserAddressesFragment fragment = new EditAppUserAddressesFragment();
        fragment.addressType = addressType;
        return fragment;
    }

    /**
     * Set the country spinner default to the country stored in user address from the database.
     */
    private void updateDefaultCountry() {
        // Editing selects the stored country; a new address gets the one of the current location.
        if(address!=null) {
            // Each failed step falls back to the location-based country: no stored id, an id
            // Country.getCountryFromID does not resolve, no adapter yet, or a country absent from
            // the loaded list. ArrayAdapter.getPosition matches with equals, so a stored Country
            // missing from the list gives -1 and the location decides.
            String selected_country_id=address.getCountryId();
            if (selected_country_id != null) {
                Country selected_country = Country.getCountryFromID(selected_country_id);
                if (selected_country != null) {
                    ArrayAdapter<Country> adapter = (ArrayAdapter<Country>) spinner_countries.getAdapter();
                    if (adapter != null) {
                        int index = adapter.getPosition(selected_country);
                        if (index >= 0)
                            spinner_countries.setSelection(index, true);
                        else {
                            //If no country available in database, set the default country based on current location detected.
                            setDefaultCountry();
                        }
                    } else {
                        //If no country available in database, set the default country based on current location detected.
                        setDefaultCountry();
                    }
                } else {
                    //If no country available in database, set the default country based on current location detected.
                    setDefaultCountry();
                }
            } else {
                //If no country available in database, set the default country based on current location detected.
                setDefaultCountry();
            }
        } else
            setDefaultCountry();
    }

    /**
     * Set the country spinner default to the country based on location provided by mobile device.
     */
    private void setDefaultCountry(){
        // Without detected location details this fixed code is used. If the code maps to no
        // Country, no adapter is set yet, or the country is not in the list, the selection is left
        // unchanged.
        String selected_country_locale="IN";
        if(AppUser.getCurrentUser().getLocationDetails() != null)
            selected_country_locale = AppUser.getCurrentUser().getLocationDetails().getCountryCode();
        Country selected_country =Country.getCountryFromLocale(selected_country_locale);
        if(selected_country!=null) {
            ArrayAdapter<Country> adapter = (ArrayAdapter<Country>) spinner_countries.getAdapter();
            if (adapter != null) {
                int index = adapter.getPosition(selected_country);
                if (index >= 0)
                    spinner_countries.setSelection(index,true);
            }
        }
    }

    /**
     * Called only for a new address; does nothing when no location is known.
     */
    private void setDefaultRegions(){
        LocationDetails locationDetails=AppUser.getCurrentUser().getLocationDetails();
        if(locationDetails!=null){
            input_state.setText(locationDetails.getRegionName());
            input_city.setText(locationDetails.getCity());
            input_postal_code.setText(locationDetails.getZip());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view= inflater.inflate(R.layout.fragment_edit_appuser_address, container, false);
        setHasOptionsMenu(true);
        // ButterKnife.bind fills the @BindView fields, so every use of them below must follow this
        // call.
        ButterKnife.bind(this,root_view);

        // onCreateView can run again on the same instance when its view is recreated, and this
        // list is a field, so it is emptied first to avoid duplicate entries.
        compulsoryFields.clear();
        compulsoryFields.add(input_first_name);
        compulsoryFields.add(input_last_name);
        compulsoryFields.add(input_address1);
        compulsoryFields.add(input_city);
        compulsoryFields.add(input_state);
        compulsoryFields.add(input_postal_code);
        compulsoryFields.add(spinner_countries);

        // Asynchronous: the reply sets the adapter and then the selection, so nothing below can
        // rely on the spinner having items.
        loadCountries();

        // In edit mode only the text fields are filled now; the stored country is selected by
        // updateDefaultCountry once the list arrives.
        if(address !=null)
            bindViewsWithEntity();
        else{
            // This call usually finds no adapter yet and does nothing; the country is picked again
            // once the list loads.
            setDefaultCountry();
            setDefaultRegions();
        }

        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Helper.validate(compulsoryFields)) {

                    // Checked after the required fields pass: when Helper.isValid accepts the
                    // postal code its length must be 4 to 10, so "123" is flagged while "560001"
                    // passes.
                    if(Helper.isValid(input_postal_code.getText().toString()) && (input_postal_code.length()<4||input_postal_code.length()>10)) {
                        Helper.setError(input_postal_code);
                        return;
                    }

                    showProgress();

                    // The edited address instance is not changed; a new object is filled from the
                    // form.
                    final AppUserAddress _address=new AppUserAddress(addressType);

                    _address.setFirstName(input_first_name.getText().toString());
                    _address.setLastName(input_last_name.getText().toString());
                    _address.setAddress1(input_address1.getText().toString());
                    _address.setAddress2(input_address2.getText().toString());
                    _address.setLandmark(input_landmark.getText().toString());
                    _address.setMobileNumber(input_mobile.getPhoneNumber());
                    _address.setCity(input_city.getText().toString());
                    _address.setState(input_state.getText().toString());
                    _address.setPostcode(input_postal_code.getText().toString());
                    _address.setCountryId(((Country)spinner_countries.getSelectedItem()).Id);
                    _address.setUserId(AppUser.getCurrentUser().getId());

                    // Every callback first resets the button so it can be pressed again.
                    APIHelper.saveAppUserAddressInBackground(_address, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            hideProgress();
                            // On success the object that was sent becomes the current user's
                            // address.
                            AppUser.getCurrentUser().setAddress(_address);
                            // mListener is cleared in onDetach; a reply arriving after the fragment
                            // detaches has no screen to leave.
                            if (mListener != null)
                                mListener.onUserAddressSaved(_address);
                        }

                        @Override
                        public void onTaskFailed(String problem) {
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

    private void showProgress(){
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress(){
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Fetches the countries for the current user's id and, on arrival, installs them in the
     * spinner and picks the selection.
     */
    void loadCountries(){
        APIHelper.getCountriesInBackground(AppUser.getCurrentUser().getId(),new APIHelper.TaskListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onTaskDone(Object object) {
                countriesDataLoaded = true;
                // Unchecked cast of the reply to a list of Country, covered by the warning
                // suppression above.
                List<Country> countries=(List<Country>) object;
                // getContext() is null once the fragment is detached, so a late reply is dropped.
                if (getContext() == null)
                    return;
                // ArrayAdapter shows each Country by its toString text, in the standard Android
                // spinner layouts.
                ArrayAdapter<Country> adapter =new ArrayAdapter<Country>(getContext(),android.R.layout.simple_spinner_item,countries);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_countries.setAdapter(adapter);

                // Must follow setAdapter, because updateDefaultCountry reads the adapter to find
                // the position to select.
                updateDefaultCountry();
            }

            @Override
            public void onTaskFailed(String problem) {
                // On failure or a connection error the spinner keeps no adapter, so no country is
                // selected.
                Helper.showToast(getContext(), problem);
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
            }
        });
    }

    /**
     * The country is not set here because the spinner's list may not have loaded yet.
     */
    void bindViewsWithEntity(){
        input_first_name.setText(address.getFirstName());
        input_last_name.setText(address.getLastName());
        input_mobile.setPhoneNumber(address.getMobileNumber());

        input_address1.setText(address.getAddress1());
        input_address2.setText(address.getAddress2());
        input_landmark.setText(address.getLandmark());
        input_city.setText(address.getCity());
        input_state.setText(address.getState());
        input_postal_code.setText(address.getPostcode());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host not implementing the interface fails at attach time rather than later on save.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the hosting activity; it receives the newly built address that was saved.
     */
    public interface OnFragmentInteractionListener {
        void onUserAddressSaved(AppUserAddress address);
    }
}
