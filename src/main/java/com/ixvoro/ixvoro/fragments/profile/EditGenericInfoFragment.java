/*
 * Shows a form for creating or editing a free-text entry of a profile, such as a medical
 * condition, an allergy or other information, and saves it in the background. One factory edits an
 * existing GenericInfo, and the other starts a new one whose kind is given by an entity code.
 * onCreate restores either set of values from the arguments. onCreateView picks the label hint,
 * fills the form when editing and wires the save button, which validates the input, copies it into
 * the entity and reports it to the host as created or updated.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
import com.ixvoro.ixvoro.entities.profile.GenericInfo;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class EditGenericInfoFragment extends EditEntityFragment {

    @BindView(R.id.input_label_parent)
    TextInputLayout input_label_parent;
    @BindView(R.id.input_label)
    EditText input_label;
    @BindView(R.id.input_notes)
    EditText input_notes;
    @BindView(R.id.switch_enabled)
    Switch switch_enabled;
    @BindView(R.id.switch_visible)
    Switch switch_visible;

    /**
     * Label and notes, both passed to Helper.validate before any save.
     */
    List<View> compulsoryFields = new ArrayList<>();

    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    private Profile profile;
    /**
     * Set only by the editing factory; null means a new entry.
     */
    private GenericInfo info;
    /**
     * Set only by the creating factory, where it decides both the hint and the stored information
     * type.
     */
    private Entity.EntityCode entityCode;

    public EditGenericInfoFragment() {
    }

    /**
     * Editing factory: the entity code stays null, and the info keeps its own type when saved.
     */
    public static EditGenericInfoFragment newInstance(Profile profile, GenericInfo info) {
        EditGenericInfoFragment fragment = new EditGenericInfoFragment();
        fragment.profile = profile;
        fragment.info = info;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "info", info);
        return fragment;
    }

    /**
     * Creating factory: no info is stored, so the form starts empty and the code picks the kind.
     */
    public static EditGenericInfoFragment newInstance(Profile profile, Entity.EntityCode code) {
        EditGenericInfoFragment fragment = new EditGenericInfoFragment();
        fragment.profile = profile;
        fragment.entityCode = code;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "entityCode", code);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores what newInstance kept in the arguments when the system recreates the fragment.
        if (profile == null) {
            // All three values are read back together, whichever factory was used, so the unused
            // one comes back from the arguments as well.
            profile = Helper.fromArguments(this, "profile", Profile.class);
            info = Helper.fromArguments(this, "info", GenericInfo.class);
            entityCode = Helper.fromArguments(this, "entityCode", Entity.EntityCode.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_edit_generic_info, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);
        // When editing, the hint comes from the stored type; otherwise the code decides, so
        // ALLERGY gives the allergy string and any code besides MEDICAL_CONDITION or ALLERGY gives
        // the other-info title. A new entry therefore needs a non-null code.
        if (info != null)
            input_label_parent.setHint(GenericInfo.getTitleForInfoType(getContext(), info.getInformationType()));
        else switch (entityCode) {
            case MEDICAL_CONDITION:
                input_label_parent.setHint(getString(R.string.medical_condition));
                break;
            case ALLERGY:
                input_label_parent.setHint(getString(R.string.allergy));
                break;
            default:
                input_label_parent.setHint(getString(R.string.title_other_info));
                break;
        }
        // The list is cleared first because onCreateView runs again for each new view and would
        // otherwise keep the old inputs.
        compulsoryFields.clear();
        compulsoryFields.add(input_label);
        compulsoryFields.add(input_notes);

        if (info != null) bindViewsWithEntity();

        // Indeterminate mode lets showProgress show a spinning state until hideProgress returns
        // the button to idle.
        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.validate(compulsoryFields)) {
                    showProgress();

                    // When editing, the fragment's own info object is changed in place before the
                    // request is sent.
                    GenericInfo _info = (info != null) ? info : new GenericInfo();

                    // The type is written only for a new entry, and an edited entry keeps its
                    // type. For example, an entry made with ALLERGY is saved as INFO_ALLERGIES,
                    // and one made with any unlisted code is saved as INFO_OTHER_INFO.
                    if (info == null) switch (entityCode) {
                        case MEDICAL_CONDITION:
                            // These types are stored as the information type and must match what
                            // getTitleForInfoType recognises.
                            _info.setInformationType(GenericInfo.INFO_MEDICAL_CONDITION);
                            break;
                        case ALLERGY:
                            _info.setInformationType(GenericInfo.INFO_ALLERGIES);
                            break;
                        default:
                            _info.setInformationType(GenericInfo.INFO_OTHER_INFO);
                            break;
                    }

                    _info.setLabel(input_label.getText().toString());
                    _info.setNotes(input_notes.getText().toString());
                    _info.setActive(switch_enabled.isChecked());
                    _info.setVisible(switch_visible.isChecked());
                    // Both ids must come from non-null objects: the profile given to the factory
                    // and AppUser.getCurrentUser.
                    _info.setUserProfileId(profile.getId());
                    _info.setUserId(AppUser.getCurrentUser().getId());

                    // A final copy for the callback, which reaches the field through
                    // EditGenericInfoFragment.this.info instead.
                    final GenericInfo info = _info;

                    APIHelper.saveEntityInBackground(_info, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // Update or create follows from whether the field held an info; on the
                            // create path the field is still null after a success.
                            if (EditGenericInfoFragment.this.info != null) {
                                EditGenericInfoFragment.this.info = info;
                                Helper.showToast(getContext(), "Information Updated");
                                mListener.onEntityUpdated(profile, info);
                            }
                            else {
                                Helper.showToast(getContext(), "Information Saved");
                                mListener.onEntityCreated(profile, info);
                            }
                            hideProgress();
                        }
                        @Override
                        public void onTaskFailed(String problem) {
                            // The button goes back to idle before the failure message from the
                            // task is shown.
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
     * Copies the stored entry into the form; its type appears only through the hint.
     */
    void bindViewsWithEntity() {
        input_label.setText(info.getLabel());
        input_notes.setText(info.getNotes());
        switch_enabled.setChecked(info.isActive());
        switch_visible.setChecked(info.isVisible());
    }

    @Override
    Profile getProfile() {
        return profile;
    }

    /**
     * Returns null for a new entry, which keeps the base class's delete menu hidden.
     */
    @Override
    Entity getEntity() {
        return info;
    }
}
