/*
 * Shows a form for first name, last name and email, filled from the given user when there is one,
 * and on save posts that user through APIHelper.saveUserInBackground. The save button spins while
 * the request runs and goes back to idle on each of the three outcomes. A successful save is
 * passed to the host activity, which onAttach requires to implement OnFragmentInteractionListener.
 * A failure or connection error shows as a toast.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.User;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a user to the account, or changes the given one: first name, last name and email.
 */
public class EditUserFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Set only by newInstance, so a fragment built through the empty constructor, as the system
     * does when it recreates one, starts as a form for a new user.
     */
    private User user;

    public EditUserFragment() {
    }

    /**
     * With null, the form adds a new user.
     */
    public static EditUserFragment newInstance(User user) {
        EditUserFragment fragment = new EditUserFragment();
        fragment.user = user;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_edit_user, container, false);
        final EditText input_first_name = root_view.findViewById(R.id.input_first_name);
        final EditText input_last_name = root_view.findViewById(R.id.input_last_name);
        final EditText input_email = root_view.findViewById(R.id.input_email);
        final CircularProgressButton btn_save = root_view.findViewById(R.id.btn_save);
        // Only first name and email go through Helper's checks; the last name may be left empty.
        final List<View> compulsoryFields = new ArrayList<View>(Arrays.asList(input_first_name, input_email));
        if (user != null) {
            input_first_name.setText(user.getFirstName());
            input_last_name.setText(user.getLastName());
            input_email.setText(user.getEmail());
        }
        // Set before any click, so that setting INDETERMINATE_STATE_PROGRESS below shows a running
        // state rather than a fixed amount.
        btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The && skips isProper when validate already fails, so nothing is posted unless
                // both checks pass on both fields.
                if (Helper.validate(compulsoryFields) && Helper.isProper(compulsoryFields)) {
                    // An existing user is changed in place, so the caller's object holds the typed
                    // values even if the save then fails.
                    final User _user = user != null ? user : new User();
                    _user.setFirstName(input_first_name.getText().toString());
                    _user.setLastName(input_last_name.getText().toString());
                    _user.setEmail(input_email.getText().toString());
                    btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
                    APIHelper.saveUserInBackground(_user, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                            // The reply's data in object is ignored; the host gets the same User
                            // object that was posted.
                            mListener.onUserSaved(_user);
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                            Helper.showToast(getContext(), problem);
                        }

                        @Override
                        public void onConnectionError() {
                            btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
                            Helper.showConnectionError(getContext());
                        }
                    });
                }
            }
        });
        return root_view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // The host activity stays the listener until onDetach clears it.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity after it is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onUserSaved(User user);
    }
}
