/*
 * Edits the personal details of a new or existing profile, for either a human or a pet, and sends
 * them to the server through APIHelper. When a profile is given, the fragment fetches its stored
 * personal info and fills the form, while the height and colour lists load in parallel. Each
 * update-default method re-selects a spinner item once both its list and the info are present, so
 * the order in which replies arrive does not matter. The save button gathers the form into a fresh
 * PersonalInfo and reports the outcome to the host activity, which must implement the listener
 * interface. A profile picture is picked through the host and uploaded, then either saved straight
 * onto an existing profile or held until the form is saved.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.BloodGroup;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.Gender;
import com.ixvoro.ixvoro.entities.Height;
import com.ixvoro.ixvoro.entities.profile.PersonalInfo;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.CountryPhoneEditText;
import com.ixvoro.ixvoro.utils.DatePickerEditText;
import com.ixvoro.ixvoro.utils.FileHandler;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Activities that create an instance of this fragment must implement
 * the {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class EditPeronalInfoFragment extends EditEntityFragment {
    /**
     * Shared by every watcher that getTextWatcherAllowAfterDeci builds: each pass of
     * afterTextChanged sets it and then reads it to decide whether to drop the last character.
     */
    private static boolean tooManyDecimals=false;
    /**
     * Callbacks the host activity must provide; onAttach rejects any host that does not implement
     * them, and every call to the host goes through mListener.
     */
    public interface OnFragmentInteractionListener {
        void onProfileCreated(String profileId);

        void onProfileUpdated(Profile profile);

        void onLoadProfileFailed(Profile profile);

        void onBackToHome(Profile profile);

        /**
         * Called when the picture is changed: the fragment passes 200 as the width, the size cap
         * the server returned, and a handler that uploads the chosen file's path.
         */
        void requestImage(int image_width_pixels, double maxImageSizeMB, FileHandler fileHandler);
    }

    /**
     * Set in onAttach and cleared in onDetach; it is null after detaching, which is why several
     * server callbacks check isAdded before calling it.
     */
    private OnFragmentInteractionListener mListener;

    public EditPeronalInfoFragment() {
        // Required empty public constructor
    }


    @BindView(R.id.profile_type)
    RadioGroup profile_type;
    @BindView(R.id.profie_type_section)
    View profie_type_section;
    @BindView(R.id.view_human_data)
    View view_human_data;
    @BindView(R.id.option_human)
    RadioButton option_human;
    @BindView(R.id.view_pet_data)
    View view_pet_data;
    @BindView(R.id.option_pet)
    RadioButton option_pet;
    @BindView(R.id.input_first_name)
    EditText input_first_name;
    @BindView(R.id.input_middle_name)
    EditText input_middle_name;
    @BindView(R.id.input_last_name)
    EditText input_last_name;
    @BindView(R.id.chk_organ_donor)
    SwitchCompat chk_organ_donor;
    @BindView(R.id.input_dob)
    DatePickerEditText input_dob;
    @BindView(R.id.input_mobile)
    CountryPhoneEditText input_mobile;
    @BindView(R.id.spinner_gender)
    Spinner spinner_gender;
    @BindView(R.id.spinner_blood_group)
    Spinner spinner_blood_group;
    @BindView(R.id.spinner_height)
    Spinner spinner_height;
    @BindView(R.id.spinner_hair_color)
    Spinner spinner_hair_color;
    @BindView(R.id.spinner_eye_color)
    Spinner spinner_eye_color;
    @BindView(R.id.input_weight)
    EditText input_weight;
    @BindView(R.id.input_breed)
    EditText input_breed;
    @BindView(R.id.input_pet)
    EditText input_pet;
    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;
    @BindView(R.id.dp)
    ImageView dp;
    @BindView(R.id.btn_change_dp)
    View btn_change_dp;
    @BindView(R.id.progress_upload_image)
    View progress_upload_image;

    /**
     * Views handed to Helper.validate before a save; onCreateView fills it with first name,
     * birthday, gender, blood group, mobile and height.
     */
    List<View> compulsoryFields = new ArrayList<>();

    /**
     * Personal info last fetched from the server; null for a new profile and until the fetch in
     * getLatestProfileInfoFromServer returns. The save reads it only to keep the old picture name.
     */
    PersonalInfo personalInfo;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditPeronalInfoFragment.
     */

    public static EditPeronalInfoFragment newInstance(Profile profile) {
        // The profile is held in a field, and kept in the arguments for a fragment that the system
        // recreates. Null means a new profile will be created.
        EditPeronalInfoFragment fragment = new EditPeronalInfoFragment();
        fragment.profile = profile;
        Helper.putInArguments(fragment, "profile", profile);
        return fragment;
    }

    /**
     * Created hidden in onCreate; the profile fetch hides it again on each outcome.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets the field directly, but a fragment rebuilt by the system comes through
        // the empty constructor, so the profile has to be read back from the arguments.
        if (profile == null)
            profile = Helper.fromArguments(this, "profile", Profile.class);
        progress = new ProgressDialog(getContext());
        progress.hide();
    }

    /**
     * Null while creating a new profile; otherwise the profile being edited, replaced by the
     * server copy after a successful update.
     */
    private Profile profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_edit_personal_info, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this, root_view);
        // The upload spinner stays hidden until pickDPImage or uploadImageOnServer shows it.
        progress_upload_image.setVisibility(View.GONE);
        // The birthday cannot be later than the date Helper returns for zero years back.
        input_dob.setMaximumDate(Helper.getDateBeforeYears(0));
        input_dob.setTitle(getString(R.string.title_birthday_dialog));
        compulsoryFields.add(input_first_name);
        compulsoryFields.add(input_dob);
        compulsoryFields.add(spinner_gender);
        compulsoryFields.add(spinner_blood_group);
        compulsoryFields.add(input_mobile);
        compulsoryFields.add(spinner_height);
        // The weight field keeps at most two digits after the decimal point; for example, typing
        // 72.505 leaves 72.50.
        input_weight.addTextChangedListener(getTextWatcherAllowAfterDeci(2));
        // Indeterminate mode lets showProgress spin the button without a percentage.
        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The form is built only when Helper.validate accepts all compulsory fields.
                // Weight is optional, but any text there must pass isValidWeight, or the save
                // stops with an error on that field.
                if (Helper.validate(compulsoryFields)) {
                    if (Helper.isValid(input_weight.getText()) && !isValidWeight(input_weight.getText().toString())) {
                        Helper.setError(input_weight, getString(R.string.msg_error_invalid_weight));
                    } else {
                        showProgress();
                        // A new PersonalInfo is built from the form on every save instead of
                        // editing personalInfo, so nothing from the fetched info is carried over
                        // except the picture name below.
                        PersonalInfo _personalInfo = new PersonalInfo();
                        _personalInfo.setUserId(AppUser.getCurrentUser().getId());
                        _personalInfo.setFirstName(input_first_name.getText().toString());
                        _personalInfo.setLastName(input_last_name.getText().toString());
                        _personalInfo.setMiddleName(input_middle_name.getText().toString());
                        _personalInfo.setDateOfBirth(input_dob.getDate());
                        _personalInfo.setMobile(input_mobile.getPhoneNumber());

                        // Each spinner is read only when it has a selection; height and the
                        // colours have no adapter until their lists load, and in that case the
                        // field is left unset.
                        if (spinner_gender.getSelectedItem() != null) {
                            _personalInfo.setGender(((Gender) spinner_gender.getSelectedItem()).code);
                        }
                        if (spinner_blood_group.getSelectedItem() != null) {
                            _personalInfo.setBloodGroup(((BloodGroup) spinner_blood_group.getSelectedItem()).value);
                        }
                        if (spinner_height.getSelectedItem() != null) {
                            _personalInfo.setHeight(((Height) spinner_height.getSelectedItem()).Height);
                        }
                        if (spinner_eye_color.getSelectedItem() != null) {
                            _personalInfo.setEyeColour(spinner_eye_color.getSelectedItem().toString());
                        }
                        if (spinner_hair_color.getSelectedItem() != null) {
                            _personalInfo.setHairColour(spinner_hair_color.getSelectedItem().toString());
                        }
                        if (Helper.isValid(input_weight.getText())) {
                            _personalInfo.setWeight(input_weight.getText().toString());
                        }
                        _personalInfo.setBreed(input_breed.getText().toString());
                        _personalInfo.setPet(input_pet.getText().toString());
                        _personalInfo.setOrganDonor(chk_organ_donor.isChecked());
                        // For an existing profile, both the record id and the profile id are set
                        // to the profile's id; for a new one neither is set, and the server's
                        // reply supplies the new id.
                        if (profile != null) {
                            _personalInfo.setId(profile.getId());
                            _personalInfo.setUserProfileId(profile.getId());
                        }
                        // The checked radio button decides the user type: pet sends 2 and anything
                        // else sends 1, which updateProfileInfoInUI maps back with its below-2
                        // test.
                        _personalInfo.setUserTypeId(profile_type.getCheckedRadioButtonId() == R.id.option_pet ? 2 : 1);

                        // A picture uploaded while no profile existed is used first. Otherwise the
                        // picture name from the fetched info is kept when Helper.isValid accepts
                        // it, so saving the form does not drop the existing picture.
                        if (uploadedDPUrl != null) {
                            _personalInfo.setProfilePic(uploadedDPUrl);
                        } else if (personalInfo != null) {
                            if (Helper.isValid(personalInfo.getProfilePicName())) {
                                _personalInfo.setProfilePic(personalInfo.getProfilePicName());
                            }
                        }

                        // The save runs in the background and its reply may arrive after the user
                        // has left, so the success path checks isAdded before using mListener.
                        APIHelper.saveProfilePersonalInfoInBackground(_personalInfo, new APIHelper.TaskListener() {
                            @Override
                            public void onTaskDone(Object object) {
                                // A reply that arrives after the fragment has left its host is dropped.
                                if (!isAdded())
                                    return;
                                // On an update, the profile is fetched again so the host gets
                                // fresh data. A failed or lost refetch still reports the update,
                                // using the profile held before the save.
                                if (profile != null) {
                                    APIHelper.getProfileByIdInBackground(profile.getId(), AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
                                        @Override
                                        public void onTaskDone(Object object) {
                                            if (!isAdded())
                                                return;
                                            // The refreshed profile replaces the field, so
                                            // onDetach later hands the host the current data.
                                            profile = (Profile) object;
                                            Helper.showToast(getContext(), "Profile Updated");
                                            mListener.onProfileUpdated(profile);
                                        }

                                        @Override
                                        public void onTaskFailed(String problem) {
                                            if (!isAdded())
                                                return;
                                            Helper.showToast(getContext(), "Profile Updated");
                                            mListener.onProfileUpdated(profile);
                                        }

                                        @Override
                                        public void onConnectionError() {
                                            if (!isAdded())
                                                return;
                                            Helper.showToast(getContext(), "Profile Updated");
                                            mListener.onProfileUpdated(profile);
                                        }
                                    });
                                } else {
                                    // On creation, the server's reply, as text, is taken as the
                                    // new profile's id.
                                    String profileId = object.toString();
                                    Helper.showToast(getContext(), "Profile Created");
                                    mListener.onProfileCreated(profileId);
                                }
                                // The button returns to idle as soon as the save reply arrives,
                                // before any profile refetch finishes.
                                hideProgress();
                            }

                            @Override
                            public void onTaskFailed(String problem) {
                                // On failure, the button is reset and the form keeps its values.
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
            }
        });
        // Swaps the human and pet sections when the type changes. It is registered before the
        // setChecked calls below and in updateProfileInfoInUI, so those calls can also switch the
        // visible section.
        profile_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.option_human:
                        view_human_data.setVisibility(View.VISIBLE);
                        view_pet_data.setVisibility(View.GONE);
                        break;
                    case R.id.option_pet:
                        view_human_data.setVisibility(View.GONE);
                        view_pet_data.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        // An existing profile cannot change type: the chooser is hidden, and both data sections
        // stay hidden until the fetched info checks the stored type. A new profile shows the
        // chooser with human checked.
        if (profile != null) {
            profie_type_section.setVisibility(View.GONE);
            view_human_data.setVisibility(View.GONE);
            view_pet_data.setVisibility(View.GONE);
            getLatestProfileInfoFromServer();
        } else {
            profie_type_section.setVisibility(View.VISIBLE);
            option_human.setSelected(true);
            option_human.setChecked(true);
        }
        btn_change_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDPImage();
            }
        });
        // The server lists answer later, while gender and blood group are filled at once.
        loadDynamicData();
        return root_view;
    }

    /**
     * Each flag is set to true when its server request succeeds: personal info in
     * getLatestProfileInfoFromServer, and heights and colours in loadDynamicData.
     */
    boolean personalDataLoaded = false;
    boolean heightsDataLoaded = false;
    boolean colorsDataLoaded = false;

    /**
     * Fills the five dropdowns. Heights and colours come from the server, and their callbacks
     * re-apply the stored choice; gender and blood group use lists held on their classes.
     */
    void loadDynamicData() {
        APIHelper.getHeightsInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // A reply that arrives after the fragment has left its host is dropped.
                if (getContext() == null)
                    return;
                heightsDataLoaded = true;
                List<Height> heights = (List<Height>) object;
                // Heights appear as their toString text, which is the ArrayAdapter default.
                ArrayAdapter<Height> heightAdapter = new ArrayAdapter<Height>(getContext(), android.R.layout.simple_spinner_item, heights);
                heightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_height.setAdapter(heightAdapter);
                // The stored height can be selected only once both this list and personalInfo
                // exist; whichever arrives second makes the selection.
                updateDefaultHeight();
            }

            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(), problem);
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
            }
        });
        APIHelper.getColorsInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                if (getContext() == null)
                    return;
                colorsDataLoaded = true;
                // The adapters are built from APIHelper.hairColors and APIHelper.eyeColors, not
                // from the reply object; the reply only marks that the lists are ready.
                ArrayAdapter<String> hairColorAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, APIHelper.hairColors);
                hairColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_hair_color.setAdapter(hairColorAdapter);
                updateDefaultHairColor();

                ArrayAdapter<String> eyeColorAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, APIHelper.eyeColors);
                eyeColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_eye_color.setAdapter(eyeColorAdapter);
                updateDefaultEyeColor();
            }

            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(), problem);
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
            }
        });

        // Gender and blood group come from fixed lists, so their adapters are set at once. On a
        // first view personalInfo is still null here, so the stored values are selected later by
        // the profile fetch.
        ArrayAdapter<Gender> genderAdapter = new ArrayAdapter<Gender>(getContext(), android.R.layout.simple_spinner_item, Gender.allGenders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gender.setAdapter(genderAdapter);
        updateDefaultGender();
        ArrayAdapter<BloodGroup> bloodGroupAdapter = new ArrayAdapter<BloodGroup>(getContext(), android.R.layout.simple_spinner_item, BloodGroup.bloodGroups);
        bloodGroupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_blood_group.setAdapter(bloodGroupAdapter);
        updateDefaultBloodGroup();
    }

    /**
     * Selects the stored gender: the code is turned into a Gender and its position found in the
     * adapter. Any missing step leaves the selection as it is: no info, no code, an unknown code,
     * no adapter, or a value not in the list (index -1).
     */
    private void updateDefaultGender() {
        if (personalInfo != null) {
            String selected_gender_code = personalInfo.getGender();
            if (selected_gender_code != null) {
                Gender selected_gender = Gender.getFromCode(selected_gender_code);
                if (selected_gender != null) {
                    ArrayAdapter<Gender> adapter = ((ArrayAdapter<Gender>) spinner_gender.getAdapter());
                    if (adapter != null) {
                        int index = adapter.getPosition(selected_gender);
                        if (index >= 0) {
                            spinner_gender.setSelection(index, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as updateDefaultGender, matching blood group codes against the entries of
     * BloodGroup.bloodGroups.
     */
    private void updateDefaultBloodGroup() {
        if (personalInfo != null) {
            String selected_bloodgroup_code = personalInfo.getBloodGroup();
            if (selected_bloodgroup_code != null) {
                BloodGroup selected_bloodgroup = BloodGroup.getFromCode(selected_bloodgroup_code);
                if (selected_bloodgroup != null) {
                    ArrayAdapter<BloodGroup> adapter = ((ArrayAdapter<BloodGroup>) spinner_blood_group.getAdapter());
                    if (adapter != null) {
                        int index = adapter.getPosition(selected_bloodgroup);
                        if (index >= 0) {
                            spinner_blood_group.setSelection(index, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps for height, with the stored height text matched through Height.getFromHeight; it
     * returns quietly when the heights list has not loaded yet.
     */
    private void updateDefaultHeight() {
        if (personalInfo != null) {
            String selected_height_code = personalInfo.getHeight();
            if (selected_height_code != null) {
                Height selected_height = Height.getFromHeight(selected_height_code);
                if (selected_height != null) {
                    ArrayAdapter<Height> adapter = ((ArrayAdapter<Height>) spinner_height.getAdapter());
                    if (adapter != null) {
                        int index = adapter.getPosition(selected_height);
                        if (index >= 0) {
                            spinner_height.setSelection(index, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Colours are stored as plain text, so the stored string is matched directly against the
     * adapter entries. For example, a stored value that is not in APIHelper.hairColors gives index
     * -1 and no change.
     */
    private void updateDefaultHairColor() {

        if (personalInfo != null) {
            String selected_haircolor = personalInfo.getHairColour();
            if (selected_haircolor != null) {
                ArrayAdapter<String> adapter = ((ArrayAdapter<String>) spinner_hair_color.getAdapter());
                if (adapter != null) {
                    int index = adapter.getPosition(selected_haircolor);
                    if (index >= 0) {
                        spinner_hair_color.setSelection(index, true);
                    }
                }
            }
        }
    }

    /**
     * Same matching as updateDefaultHairColor, applied to eye colour.
     */
    private void updateDefaultEyeColor() {
        if (personalInfo != null) {
            String selected_eyecolor = personalInfo.getEyeColour();
            if (selected_eyecolor != null) {
                ArrayAdapter<String> adapter = ((ArrayAdapter<String>) spinner_eye_color.getAdapter());
                if (adapter != null) {
                    int index = adapter.getPosition(selected_eyecolor);
                    if (index >= 0) {
                        spinner_eye_color.setSelection(index, true);
                    }
                }
            }
        }
    }

    /**
     * Called only when profile is not null. On success it fills the form and then re-applies every
     * spinner choice, since the lists may have loaded before the info.
     */
    void getLatestProfileInfoFromServer() {
        progress.setMessage("Getting Profile info..");
        APIHelper.getProfilePersonalInfoInBackground(profile.getId(), AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                progress.hide();
                personalDataLoaded = true;
                personalInfo = (PersonalInfo) object;
                updateProfileInfoInUI(personalInfo);
                updateDefaultGender();
                updateDefaultBloodGroup();
                updateDefaultHeight();
                updateDefaultHairColor();
                updateDefaultEyeColor();
            }

            @Override
            public void onTaskFailed(String problem) {
                progress.hide();
                Helper.showToast(getContext(), problem);
                // A fragment that has left its screen has no screen to leave.
                if (isAdded())
                    mListener.onLoadProfileFailed(profile);
            }

            // A connection error only shows a message; unlike onTaskFailed, it does not tell the
            // host.
            @Override
            public void onConnectionError() {
                progress.hide();
                Helper.showConnectionError(getContext());
            }
        });
    }

    /**
     * Copies the fetched info into the text fields, the switch and the picture; spinner selections
     * are handled by the update-default methods.
     */
    void updateProfileInfoInUI(PersonalInfo personalInfo) {
        input_first_name.setText(personalInfo.getFirstName());
        input_last_name.setText(personalInfo.getLastName());
        input_middle_name.setText(personalInfo.getMiddleName());
        input_dob.setDate(personalInfo.getDateOfBirth());
        input_mobile.setPhoneNumber(personalInfo.getMobile());

        input_weight.setText(personalInfo.getWeight());
        input_breed.setText(personalInfo.getBreed());
        input_pet.setText(personalInfo.getPet());
        chk_organ_donor.setChecked(personalInfo.isOrganDonor());
        // A picture uploaded during this edit is kept in the profile as a temporary file and shown
        // first; otherwise the stored picture is loaded from the path FileUploadHelper builds.
        if (profile.getTempImageFile() != null) {
            Picasso.with(getContext()).load(profile.getTempImageFile()).placeholder(R.drawable.dp_dummy).into(dp);
        } else {
            Picasso.with(getContext()).load(FileUploadHelper.getImagePathToDisplay(personalInfo.getProfilePic())).placeholder(R.drawable.dp_dummy).into(dp);
        }
        // User type 1 (or anything below 2) checks human, and 2 or more checks pet; the
        // checked-change listener then shows the matching section.
        if (personalInfo.getUserTypeId() < 2) {
            option_human.setSelected(true);
            option_human.setChecked(true);
        } else {
            option_pet.setSelected(true);
            option_pet.setChecked(true);
        }

    }

    /**
     * Asks the server for the picture size cap first; the Integer it returns is passed to the
     * host's image picker.
     */
    void pickDPImage() {
        progress_upload_image.setVisibility(View.VISIBLE);
        APIHelper.getUserCanUploadProfilePicInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                int maxImageSizeMB = (Integer) object;
                progress_upload_image.setVisibility(View.GONE);
                // A fragment that has left its screen asks for no image.
                if (!isAdded())
                    return;
                mListener.requestImage(200, maxImageSizeMB, new FileHandler() {
                    @Override
                    public void onFileLoaded(String filePath) {
                        // The picked file's path goes straight to upload; the picture view does
                        // not change until the upload answers.
                        uploadImageOnServer(filePath);
                    }
                });
            }

            @Override
            public void onTaskFailed(String problem) {
                progress_upload_image.setVisibility(View.GONE);
                Helper.showToast(getContext(), problem);
            }

            @Override
            public void onConnectionError() {
                progress_upload_image.setVisibility(View.GONE);
                Helper.showConnectionError(getContext());
            }
        });
    }

    /**
     * Starts true. With a profile present, the uploaded picture is saved onto it at once;
     * otherwise the URL waits in uploadedDPUrl for the form save.
     */
    boolean saveUserAfterDPChange = true;
    /**
     * URL and file of a picture uploaded while no profile existed; the save button sends this URL
     * as the profile picture.
     */
    private String uploadedDPUrl = null;
    private File uploadedDPFile = null;

    /**
     * Uploads the file at filePath, then branches on whether a profile exists: it either saves the
     * picture now or keeps it for the form.
     */
    void uploadImageOnServer(String filePath) {
        final File file = new File(filePath);
        progress_upload_image.setVisibility(View.VISIBLE);
        FileUploadHelper.uploadImageFile(getContext(), AppUser.getCurrentUser().getId(), file, new FileUploadHelper.UploadListener() {
            @Override
            public void onUploadCompleted(Object data) {
                String uploadUrl = data.toString();
                if (saveUserAfterDPChange && profile != null) {
                    //saving url to profile; the fragment may have left its activity by now
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view changes are posted through runOnUiThread so they run on
                                // the main thread whatever thread delivers the callback; the
                                // picture resets to the placeholder while the URL is saved.
                                Picasso.with(getContext()).load(R.drawable.dp_dummy).into(dp);
                            }
                        });
                    APIHelper.saveProfilePicInBackground(profile.getId(), AppUser.getCurrentUser().getId(), uploadUrl, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After the server accepts the URL, the local file is
                                        // shown and kept as the profile's temp image, so a later
                                        // fill of the form shows it instead of the stored picture.
                                        Picasso.with(getContext()).load(file).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
                                        profile.setTempImageFile(file);
                                        progress_upload_image.setVisibility(View.GONE);
                                        Helper.showToast(getContext(), getString(R.string.msg_profile_pic_updated));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTaskFailed(final String problem) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the picture save fails, the view goes back to the
                                        // picture stored on the profile.
                                        Picasso.with(getContext()).load(FileUploadHelper.getImagePathToDisplay(profile.getProfilePic())).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
                                        progress_upload_image.setVisibility(View.GONE);
                                        Helper.showToast(getContext(), problem);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectionError() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.with(getContext()).load(FileUploadHelper.getImagePathToDisplay(profile.getProfilePic())).placeholder(R.drawable.dp_dummy).error(R.drawable.dp_dummy).into(dp);
                                        progress_upload_image.setVisibility(View.GONE);
                                        Helper.showConnectionError(getContext());
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // No profile yet: the URL and file are only kept here, and the picture is
                    // shown from the local file.
                    progress_upload_image.setVisibility(View.GONE);
                    uploadedDPUrl = uploadUrl;
                    uploadedDPFile = file;
                    if (getContext() != null)
                        Picasso.with(getContext()).load(uploadedDPFile).error(R.drawable.dp_dummy).into(dp);
                }
            }

            @Override
            public void onUploadProgressUpdate(int percentage) {
            }

            @Override
            public void onUploadError(Exception ex) {
                // Any upload exception hides the spinner and shows a fixed message; the stack
                // trace is printed.
                progress_upload_image.setVisibility(View.GONE);
                Helper.showToast(getContext(), "Error occurred while uploading file to server..");
                ex.printStackTrace();
            }
        });
    }

    /**
     * The save button spins while a request runs; hideProgress returns it to idle.
     */
    private void showProgress() {
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress() {
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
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
        // Leaving an existing profile's editor tells the host to go back home with that profile;
        // for a new profile nothing is sent. mListener is cleared afterwards, so later callbacks
        // must not use it.
        if (profile != null) {
            mListener.onBackToHome(profile);
        }
        mListener = null;
    }

    @Override
    Profile getProfile() {
        // The profile being edited, or null for a new one.
        return profile;
    }

    @Override
    Entity getEntity() {
        // The fetched personal info, or null until it arrives or for a new profile.
        return personalInfo;
    }

    /**
     * Parses the text as a double; text that does not parse, such as "72kg", counts as invalid
     * rather than raising an error.
     */
    private boolean isValidWeight(String weight) {
        boolean valid = false;
        try {
            valid = isValidWeight(Double.parseDouble(weight));
        } catch (NumberFormatException ex) {

        }
        return valid;
    }

    private boolean isValidWeight(double weight) {
        // Both bounds are exclusive: 0 and 1000 fail, while 0.01 and 999.99 pass.
        return weight > 0 && weight < 1000;
    }

    /**
     * Builds a watcher that keeps at most allowAfterDecimal digits after the first dot, by
     * removing the last character while there are too many.
     */
    public static TextWatcher getTextWatcherAllowAfterDeci(final int allowAfterDecimal) {

        return new TextWatcher() {

            private String decimals;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Only the first dot counts. With allowAfterDecimal 2, "12.345" gives decimals
                // "345", which has length 3, so tooManyDecimals is true; "12." has nothing after
                // the dot and is allowed.
                int index = text.indexOf(".");

                if (index >= 0) {
                    if (index + 1 < text.length()) {
                        decimals = text.substring(index + 1);
                        // The result goes into the static field, so every watcher made here shares
                        // it. It is always reassigned on each pass before it is read at the delete
                        // step.
                        tooManyDecimals = decimals.length() > allowAfterDecimal;
                    } else {
                        tooManyDecimals = false;

                    }
                } else
                    tooManyDecimals = false;

                // drop the last typed character when too many decimals were entered
                if (tooManyDecimals) {
                    // Deleting from the Editable fires afterTextChanged again, so pasted text is
                    // trimmed one character per pass: "1.2345" becomes "1.234" and then "1.23".
                    s.delete(s.length() - 1, s.length());
                }

            }
        };

    }
}
