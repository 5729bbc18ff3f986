/*
 * Edits or creates one hospitalization record that belongs to a profile, using a form whose views
 * ButterKnife binds in onCreateView. When an existing record is passed in, bindViewsWithEntity
 * copies its values into the views; otherwise the form keeps the layout's defaults. The save
 * button checks the required views and writes every view back into the existing object or a new
 * one. It then tags the record with the profile id and the current user id and hands it to
 * APIHelper to save in the background. The button spins for the whole request, and on success the
 * host listener is told whether the record was updated or created.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.os.Bundle;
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
import com.ixvoro.ixvoro.entities.profile.Hospitalization;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditHospitalizationFragment extends EditEntityFragment {

    @BindView(R.id.input_treatment_name)
    EditText input_treatment_name;
    @BindView(R.id.input_hospital_name)
    EditText input_hospital_name;
    @BindView(R.id.input_notes)
    EditText input_notes;
    @BindView(R.id.input_treatment_date)
    DatePickerEditText input_treatment_date;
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

    /**
     * The profile that owns the record. Both fields are set by newInstance, or by onCreate from
     * the arguments after the system recreates the fragment.
     */
    private Profile profile;
    /**
     * Null when the form creates a new record; this choice decides every later branch between
     * update and create.
     */
    private Hospitalization hospitalization;

    /**
     * The views Helper.validate checks before any save; only treatment name, hospital name and
     * date are required, so notes, rating, review and the switches may stay empty.
     */
    List<View> compulsoryFields = new ArrayList<>();

    /**
     * Sets fields directly and keeps them in the arguments, from which onCreate restores them if
     * the system recreates the fragment from its default constructor.
     */
    public static EditHospitalizationFragment newInstance(Profile profile, Hospitalization hospitalization) {
        EditHospitalizationFragment fragment = new EditHospitalizationFragment();
        fragment.profile = profile;
        fragment.hospitalization = hospitalization;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "hospitalization", hospitalization);
        return fragment;
    }

    /**
     * Empty constructor used when the system recreates the fragment; such an instance has null
     * fields until onCreate reads the arguments.
     */
    public EditHospitalizationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            hospitalization = Helper.fromArguments(this, "hospitalization", Hospitalization.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_edit_hospitalization, container, false);

        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);

        // Added on every onCreateView, so the views of an earlier view are cleared first.
        compulsoryFields.clear();
        compulsoryFields.add(input_treatment_name);
        compulsoryFields.add(input_hospital_name);
        compulsoryFields.add(input_treatment_date);


        // Only an existing record fills the views; a new record leaves them as inflated.
        if (hospitalization != null) {
            bindViewsWithEntity();
        }

        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing is sent and the spinner never starts unless every required view passes
                // Helper.validate.
                if (Helper.validate(compulsoryFields)) {

                    showProgress();

                    // An edit writes into the passed-in object itself, so the caller's instance
                    // carries the new values; a create builds a fresh one.
                    final Hospitalization _hospitalization;
                    if (hospitalization != null) {
                        _hospitalization = hospitalization;
                    } else {
                        _hospitalization = new Hospitalization();
                    }

                    _hospitalization.setTreatmentName(input_treatment_name.getText().toString());
                    _hospitalization.setDoctorHospitalName(input_hospital_name.getText().toString());
                    _hospitalization.setNotes(input_notes.getText().toString());

                    // The picked date is split into three ints, and Calendar.MONTH counts from
                    // zero, so the stored month is zero-based: day 5 of the third month is stored
                    // as day 5, month 2; bindViewsWithEntity feeds the month back to Calendar
                    // unchanged.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(input_treatment_date.getDate());

                    _hospitalization.setTreatmentDay(calendar.get(Calendar.DAY_OF_MONTH));
                    _hospitalization.setTreatmentMonth(calendar.get(Calendar.MONTH));
                    _hospitalization.setTreatmentYear(calendar.get(Calendar.YEAR));

                    _hospitalization.setRating(input_rating.getRating());
                    _hospitalization.setReview(input_review.getText().toString());

                    _hospitalization.setActive(switch_enabled.isChecked());
                    _hospitalization.setVisible(switch_visible.isChecked());

                    // Both profile and the current user are dereferenced here, so neither may be
                    // null when save is pressed.
                    _hospitalization.setUserProfileId(profile.getId());
                    _hospitalization.setUserId(AppUser.getCurrentUser().getId());

                    APIHelper.saveEntityInBackground(_hospitalization, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object result) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;

                            // Which callback fires depends on whether the form was opened with a
                            // record, not on anything in the server's result.
                            if (hospitalization != null) {
                                hospitalization = _hospitalization;
                                Helper.showToast(getContext(), "Information Updated");

                                mListener.onEntityUpdated(profile, _hospitalization);
                            } else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, _hospitalization);
                            }

                            // The spinner stops only after the toast and the listener call.
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            // A failure only stops the spinner and shows the message, leaving the
                            // user's input in the form so save can be pressed again.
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
     * Because indeterminate mode is switched on in onCreateView, this state spins until
     * hideProgress returns the button to idle.
     */
    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Copies the record into the views, so the views must be bound first, as onCreateView does.
     * Only day, month and year are set on a Calendar taken at the current moment, so the date
     * shown keeps the current time of day.
     */
    void bindViewsWithEntity() {
        input_treatment_name.setText(hospitalization.getTreatmentName());
        input_notes.setText(hospitalization.getNotes());
        input_hospital_name.setText(hospitalization.getDoctorHospitalName());
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, hospitalization.getTreatmentDay());
        calendar.set(Calendar.MONTH, hospitalization.getTreatmentMonth());
        calendar.set(Calendar.YEAR, hospitalization.getTreatmentYear());

        input_treatment_date.setDate(calendar.getTime());
        input_rating.setRating((float) hospitalization.getRating());
        input_review.setText(hospitalization.getReview());
        switch_enabled.setChecked(hospitalization.isActive());
        switch_visible.setChecked(hospitalization.isVisible());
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
        return hospitalization;
    }
}
