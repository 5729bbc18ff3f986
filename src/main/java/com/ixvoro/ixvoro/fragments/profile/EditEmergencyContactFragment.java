/*
 * Shows a form for creating or editing one emergency contact of a profile and saves it in the
 * background. newInstance sets the profile and, when editing, the existing contact; onCreate
 * restores both from the arguments after recreation. onCreateView binds the views, fills them from
 * the contact and wires the save button. A save checks two field lists, copies the form into a
 * contact, sends it through APIHelper and reports it to the host as created or updated. The base
 * class supplies the host listener and the delete menu through getProfile and getEntity.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.EmergencyContact;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class EditEmergencyContactFragment extends EditEntityFragment {

    @BindView(R.id.input_first_name)
    EditText input_first_name;
    @BindView(R.id.input_last_name)
    EditText input_last_name;
    @BindView(R.id.input_relationship)
    EditText input_relationship;
    @BindView(R.id.input_phone1)
    CountryPhoneEditText input_phone1;
    @BindView(R.id.input_phone2)
    CountryPhoneEditText input_phone2;
    @BindView(R.id.input_email)
    EditText input_email;
    @BindView(R.id.switch_enabled)
    Switch switch_enabled;

    /**
     * Fields that Helper.validate must accept before a save; the next list goes to Helper.isProper
     * instead, and both checks must pass.
     */
    List<View> compulsoryFields = new ArrayList<>();
    List<View> properFields = new ArrayList<>();

    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    /**
     * Its id is written into every saved contact, so a save needs it to be non-null.
     */
    private Profile profile;
    /**
     * Null when creating a new contact, which also keeps the base class's delete menu hidden.
     */
    private EmergencyContact contact;

    public EditEmergencyContactFragment() {
    }

    /**
     * Profile and contact are kept in fields, and in the arguments for a fragment that the system
     * recreates from state.
     */
    public static EditEmergencyContactFragment newInstance(Profile profile, EmergencyContact contact) {
        EditEmergencyContactFragment fragment = new EditEmergencyContactFragment();
        fragment.profile = profile;
        fragment.contact = contact;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "contact", contact);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            contact = Helper.fromArguments(this, "contact", EmergencyContact.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_edit_emergency_contact, container, false);
        setHasOptionsMenu(true);
        // Binding has to come before the lists and the form are filled, since both read the bound
        // fields.
        ButterKnife.bind(this, root_view);
        // The lists are filled on every view creation, so they are cleared of an earlier view's
        // fields first.
        compulsoryFields.clear();
        properFields.clear();
        // Only first name and first phone go to the required check and only the email to the
        // second check; last name, relationship and second phone may stay empty.
        compulsoryFields.add(input_first_name);
        compulsoryFields.add(input_phone1);
        properFields.add(input_email);
        // The form is filled only on the edit path; a new contact starts with empty inputs.
        if (contact != null) bindViewsWithEntity();

        // Indeterminate mode lets showProgress put the button into a spinning state that
        // hideProgress returns to idle.
        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If either check fails, nothing is sent and the button keeps its idle state.
                if (Helper.validate(compulsoryFields) && Helper.isProper(properFields)) {
                    showProgress();

                    // On the edit path the fragment's own contact object receives the form values
                    // before the request is sent, whatever its outcome.
                    EmergencyContact _contact = (contact != null) ? contact : new EmergencyContact();
                    _contact.setFirstName(input_first_name.getText().toString());
                    _contact.setLastName(input_last_name.getText().toString());
                    _contact.setRelationship(input_relationship.getText().toString());
                    _contact.setPhone1(input_phone1.getPhoneNumber());
                    _contact.setPhone2(input_phone2.getPhoneNumber());
                    _contact.setEmail(input_email.getText().toString());
                    _contact.setActive(switch_enabled.isChecked());
                    _contact.setUserProfileId(profile.getId());
                    // The owner id comes from AppUser.getCurrentUser, which must return a user at
                    // this point.
                    _contact.setUserId(AppUser.getCurrentUser().getId());

                    // A final copy for the callback; inside it, contact means this copy and
                    // EditEmergencyContactFragment.this.contact means the field.
                    final EmergencyContact contact = _contact;

                    APIHelper.saveEntityInBackground(_contact, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // Update or create is chosen by whether the field held a contact; the
                            // create path never sets the field, so after a successful create it is
                            // still null.
                            if (EditEmergencyContactFragment.this.contact != null) {
                                EditEmergencyContactFragment.this.contact = contact;
                                Helper.showToast(getContext(), "Information Updated");
                                mListener.onEntityUpdated(profile, contact);
                            }
                            else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, contact);
                            }
                            hideProgress();
                        }
                        @Override
                        public void onTaskFailed(String problem) {
                            // The button returns to idle before the message from the failed task
                            // is shown.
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

    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Copies the contact into the form; it needs the views to be bound and the contact to be
     * non-null.
     */
    void bindViewsWithEntity() {
        input_first_name.setText(contact.getFirstName());
        input_last_name.setText(contact.getLastName());
        input_relationship.setText(contact.getRelationship());
        input_phone1.setPhoneNumber(contact.getPhone1());
        input_phone2.setPhoneNumber(contact.getPhone2());
        input_email.setText(contact.getEmail());
        switch_enabled.setChecked(contact.isActive());
    }

    /**
     * These two give the base class the profile and entity that its options menu and delete action
     * work on.
     */
    @Override
    Profile getProfile() {
        return profile;
    }

    @Override
    Entity getEntity() {
        return contact;
    }
}
