package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.BloodGroup;
import com.ixvoro.ixvoro.entities.Gender;
import com.ixvoro.ixvoro.entities.profile.PersonalInfo;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link QRProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class QRProfileFragment extends Fragment {

    /**
     * The binding fields below are filled by ButterKnife.bind in onCreateView, so they stay null
     * until that call and must not be touched earlier.
     */
    @BindView(R.id.dp)
    ImageView dp;

    @BindView(R.id.full_name)
    TextView full_name;

    @BindView(R.id.mobile)
    TextView mobile;

    @BindView(R.id.blood_group)
    TextView blood_group;

    @BindView(R.id.gender)
    TextView gender;

    @BindView(R.id.birthday)
    TextView birthday;

    @BindView(R.id.height)
    TextView height;


    @BindView(R.id.weight)
    TextView weight;

    @BindView(R.id.progress)
    ProgressBar progress;

    private OnFragmentInteractionListener mListener;



    /**
     * Set by newInstance and kept in the arguments Bundle, from which onCreate restores it when the
     * system recreates the fragment.
     */
    String url;
    public QRProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory rather than the constructor, because it is the only place that sets url
     * before loadEntities reads it.
     */
    public static QRProfileFragment newInstance(String url) {
        QRProfileFragment fragment = new QRProfileFragment();
        fragment.url =url;
        Helper.putInArguments(fragment, "url", url);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (url == null)
            url = Helper.fromArguments(this, "url", String.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false because the fragment manager attaches the
        // returned view itself.
        View root_view= inflater.inflate(R.layout.fragment_qr_personal_info, container, false);
        // With this flag set, onCreateOptionsMenu is called, and it clears the host menu while
        // this fragment is shown.
        setHasOptionsMenu(true);
        // Binding has to come before loadEntities, because loadEntities reads the bound progress
        // view straight away.
        ButterKnife.bind(this,root_view);
        loadEntities();
        return root_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Loads the profile behind the scanned QR url and shows it.
     */
    public void loadEntities(){
        // The spinner is shown before the request, and each of the three callbacks hides it again,
        // so every outcome ends with it gone.
        progress.setVisibility(View.VISIBLE);
        APIHelper.getProfileFromURLInBackground(url, new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // A reply that arrives after the fragment has left its host has no context to load
                // the picture with, and is dropped.
                if (getContext() == null)
                    return;
                // The success result is cast to PersonalInfo, so the helper has to hand back that
                // type for this call.
                PersonalInfo info=(PersonalInfo) object;
                bind(info);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(),problem);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills every bound field from info, so info must not be null. The picture falls back to
     * dp_dummy if the image fails to load.
     */
    void bind(PersonalInfo info)
    {
        Picasso
                .with(getContext())
                .load(FileUploadHelper.getImagePathToDisplay(info.getProfilePic()))
                .error(R.drawable.dp_dummy)
                .into(dp);
        full_name.setText(info.getFullName());
        mobile.setText(info.getMobile());
        blood_group.setText(Helper.isValid(info.getBloodGroup()) ? BloodGroup.getFromCode(info.getBloodGroup()).toString() : "");
        gender.setText(Helper.isValid(info.getGender()) ? Gender.getFromCode(info.getGender()).toString() : "");
        // The date goes through Helper.formatDateForUser and is not shown as the raw value.
        birthday.setText(Helper.formatDateForUser(info.getDateOfBirth()));
        height.setText(info.getHeight());
        weight.setText(info.getWeight());
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Every item in the host menu is removed while this fragment is shown, and none are added.
        menu.clear();
    }

    /**
     * The host context must implement OnFragmentInteractionListener, or attaching fails with a
     * RuntimeException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // The host reference is dropped on detach so the fragment does not keep a detached
        // activity alive.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     */
    public interface OnFragmentInteractionListener {
    }
}
