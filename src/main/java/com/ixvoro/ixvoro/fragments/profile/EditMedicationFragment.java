/*
 * Lets the user create a medication entry for a profile or edit an existing one, and sends it to
 * the server. newInstance keeps the profile and medication both in fields and in the fragment
 * arguments, and onCreate reads them back from the arguments when the fields are empty after the
 * system recreates the fragment. onCreateView binds the form views, sets the required fields and
 * wires the save button, and onViewCreated then fills the form when a medication is being edited.
 * A save copies every input into a Medication, hands it to APIHelper in the background, and
 * reports the result to the inherited listener as an update or a creation.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRatingBar;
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
import com.ixvoro.ixvoro.entities.profile.Medication;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link EditMedicationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditMedicationFragment extends EditEntityFragment {
    /**
     * The medication being edited, or null when a new one is created; whether it is null decides
     * between an update and a creation at save time.
     */
    private Medication medication;
    /**
     * The profile the medication belongs to; its id is written into each saved medication, so it
     * must be set before the save button is tapped.
     */
    private Profile profile;

    @BindView(R.id.input_rating)
    AppCompatRatingBar input_rating;
    @BindView(R.id.input_medicine_name)
    EditText input_medicine_name;
    @BindView(R.id.input_medicine_from_date)
    DatePickerEditText input_medicine_from_date;
    @BindView(R.id.input_dosage)
    EditText input_dosage;
    @BindView(R.id.input_frequency)
    EditText input_frequency;
    @BindView(R.id.input_notes)
    EditText input_notes;
    @BindView(R.id.input_review)
    EditText input_review;
    @BindView(R.id.switch_enabled)
    Switch switch_enabled;
    @BindView(R.id.switch_visible)
    Switch switch_visible;
    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    /**
     * Views that Helper.validate checks before any save; if the check fails nothing is sent.
     */
    List<View> compulsoryFields = new ArrayList<>();

    public EditMedicationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditMedicationFragment.
     */
    public static EditMedicationFragment newInstance(Profile profile, Medication medication) {
        // Profile and medication are set on plain fields, and put in the arguments for a fragment
        // that the system recreates.
        EditMedicationFragment fragment = new EditMedicationFragment();
        fragment.profile = profile;
        fragment.medication = medication;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "medication", medication);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            medication = Helper.fromArguments(this, "medication", Medication.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view = inflater.inflate(R.layout.fragment_edit_medication, container, false);

        setHasOptionsMenu(true);

        // Fills the @BindView fields from root_view; every use of those fields below needs this
        // call first.
        ButterKnife.bind(this, root_view);

        // Added on each onCreateView, so the views of an earlier view are cleared first.
        compulsoryFields.clear();
        compulsoryFields.add(input_medicine_name);
        compulsoryFields.add(input_dosage);
        compulsoryFields.add(input_frequency);

        // Indeterminate mode lets showProgress show a spinning state rather than a percentage.
        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, with the dosage left empty the check fails and the tap does nothing
                // further, so no progress is shown and no request starts.
                if (Helper.validate(compulsoryFields)) {
                    showProgress();
                    // When editing, the form's values are written into the same Medication object
                    // the fragment holds, so it keeps its id and the server receives it as that
                    // entry.
                    Medication _medication;
                    if (medication != null) {
                        _medication = medication;
                    } else {
                        _medication = new Medication();
                    }
                    _medication.setMedicineName(input_medicine_name.getText().toString());
                    if (input_medicine_from_date != null)
                        _medication.setMedicationFrom(input_medicine_from_date.getDate());
                    _medication.setDosage(input_dosage.getText().toString());
                    _medication.setFrequency(input_frequency.getText().toString());
                    _medication.setNotes(input_notes.getText().toString());
                    _medication.setRating(input_rating.getRating());
                    _medication.setReview(input_review.getText().toString());
                    _medication.setActive(switch_enabled.isChecked());
                    _medication.setVisible(switch_visible.isChecked());
                    // profile must be non-null here; a null profile throws before the request
                    // starts.
                    _medication.setUserProfileId(profile.getId());
                    _medication.setUserId(AppUser.getCurrentUser().getId());

                    // A final copy for the callback; inside it the plain name refers to this
                    // local, while the field is reached through EditMedicationFragment.this.
                    final Medication medication = _medication;
                    APIHelper.saveEntityInBackground(_medication, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // The field is non-null only when an existing medication was passed
                            // in, so this picks an update over a creation.
                            if (EditMedicationFragment.this.medication != null) {
                                EditMedicationFragment.this.medication = medication;
                                Helper.showToast(getContext(), "Information Updated");
                                mListener.onEntityUpdated(profile, medication);
                            } else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, medication);
                            }
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            // Both failure paths return the button to idle so the user can tap
                            // save again.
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only an existing medication has values to show; a new one leaves the form as the layout
        // defines it.
        if (medication != null) {
            bindViewsWithEntity();
        }
    }

    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Copies the held medication into the form; called from onViewCreated, after the views are
     * bound, and only when medication is non-null.
     */
    void bindViewsWithEntity() {
        input_medicine_name.setText(medication.getMedicineName());
        // Without a saved start date the date picker keeps whatever it shows by default.
        if (medication.getMedicationFrom() != null)
            input_medicine_from_date.setDate(medication.getMedicationFrom());
        input_dosage.setText(medication.getDosage());
        input_frequency.setText(medication.getFrequency());
        input_notes.setText(medication.getNotes());
        // The stored rating is cast to the float the rating bar takes.
        input_rating.setRating((float)medication.getRating());
        input_review.setText(medication.getReview());
        switch_enabled.setChecked(medication.isActive());
        switch_visible.setChecked(medication.isVisible());
    }

    /**
     * Gives the base class the profile this form works on.
     */
    @Override
    Profile getProfile() {
        return profile;
    }

    /**
     * Gives the base class the medication being edited, or null while creating one.
     */
    @Override
    Entity getEntity() {
        return medication;
    }
}
