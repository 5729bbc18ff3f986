/*
 * Lets the user link a product to a profile or edit a linked one, saving it through APIHelper.
 * newInstance stores the profile and bracelet in fields and arguments, and onCreate restores them
 * from the arguments when the fields are empty. onCreateView binds the views, fills them from an
 * existing bracelet and wires the save button; code and PIN are required and editable only when
 * creating. Each save builds a fresh Bracelet from the form, carrying over the id when editing,
 * and reports the result to the inherited listener as an update or a creation.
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
import com.ixvoro.ixvoro.entities.profile.Bracelet;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link EditProductFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditProductFragment extends EditEntityFragment {
    /**
     * The linked product being edited, or null when linking a new one; whether it is null decides
     * both the required fields and update versus creation.
     */
    private Bracelet bracelet;
    private Profile profile;

    @BindView(R.id.input_name)
    EditText input_name;
    @BindView(R.id.input_code)
    EditText input_code;
    @BindView(R.id.input_pin)
    EditText input_pin;
    @BindView(R.id.switch_enabled)
    Switch switch_enabled;
    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    /**
     * Checked by Helper.validate before any save; its contents depend on whether a bracelet is
     * being edited.
     */
    List<View> compulsoryFields = new ArrayList<>();

    public EditProductFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditProductFragment.
     */
    public static EditProductFragment newInstance(Profile profile, Bracelet bracelet) {
        EditProductFragment fragment = new EditProductFragment();
        fragment.profile = profile;
        fragment.bracelet = bracelet;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "bracelet", bracelet);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            bracelet = Helper.fromArguments(this, "bracelet", Bracelet.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view = inflater.inflate(R.layout.fragment_edit_bracelet, container, false);

        setHasOptionsMenu(true);

        ButterKnife.bind(this, root_view);

        // Cleared because each onCreateView adds the views of the new layout; keeping old entries
        // would validate views that are gone.
        compulsoryFields.clear();
        compulsoryFields.add(input_name);
        // Code and PIN are required only when linking a new product; when editing they come from
        // the stored bracelet and are locked. For example, a new link with an empty PIN fails
        // validation, while an edit only needs a name.
        if (bracelet == null) {
            compulsoryFields.add(input_code);
            compulsoryFields.add(input_pin);
        }

        // Fills the form here, right after binding, rather than in onViewCreated.
        if (bracelet != null) {
            bindViewsWithEntity();
        }

        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.validate(compulsoryFields)) {
                    showProgress();
                    // A new object is built on every save, so the held bracelet is unchanged until
                    // the server reports success.
                    final Bracelet _bracelet = new Bracelet();
                    _bracelet.setName(input_name.getText().toString());
                    // Code and PIN are sent on edits too; they hold the stored values because the
                    // fields cannot be focused.
                    _bracelet.setBraceletCode(input_code.getText().toString());
                    _bracelet.setBraceletPin(input_pin.getText().toString());
                    // Copying the id makes the save refer to the existing link.
                    if (bracelet != null) {
                        _bracelet.setId(bracelet.getId());
                    }
                    _bracelet.setActive(switch_enabled.isChecked());
                    // profile must be non-null here; a null profile throws before the request
                    // starts.
                    _bracelet.setUserProfileId(profile.getId());
                    _bracelet.setUserId(AppUser.getCurrentUser().getId());

                    APIHelper.saveLinkProductInBackground(_bracelet, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // bracelet was non-null only for an edit; then the field is replaced
                            // by the object just saved, so a later save sends its values and id.
                            if (bracelet != null) {
                                bracelet = _bracelet;
                                Helper.showToast(getContext(), "Information Updated");
                                mListener.onEntityUpdated(profile, _bracelet);
                            } else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, _bracelet);
                            }
                            hideProgress();
                        }

                        // Both failure paths return the button to idle so the user can retry.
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

    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    /**
     * Copies the held bracelet into the form and locks code and PIN; callers must check that
     * bracelet is non-null first.
     */
    void bindViewsWithEntity() {
        input_name.setText(bracelet.getName());
        input_code.setText(bracelet.getBraceletCode());
        input_pin.setText(bracelet.getBraceletPin());
        // Code and PIN of a linked product cannot be edited
        input_code.setFocusable(false);
        input_code.setFocusableInTouchMode(false);
        input_pin.setFocusable(false);
        input_pin.setFocusableInTouchMode(false);
        switch_enabled.setChecked(bracelet.isActive());
    }

    @Override
    Profile getProfile() {
        return profile;
    }

    /**
     * Gives the base class the bracelet being edited, or null while linking a new one.
     */
    @Override
    Entity getEntity() {
        return bracelet;
    }
}
