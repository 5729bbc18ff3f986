/*
 * Lets a user at login finish a password reset by entering a code and a new password twice; the
 * request also carries the email given to newInstance. On a click the keyboard is hidden,
 * Helper.validate checks the three fields, and the two passwords are compared. Only then is the
 * request sent in the background, while a progress view takes the place of the send button.
 * Success is reported to the host activity through OnFragmentInteractionListener, and failures go
 * to the toast handler.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.KeyboardListener;
import com.ixvoro.ixvoro.utils.ToastHandler;

import java.util.ArrayList;
import java.util.List;

public class ResetPasswordAtLoginFragment extends Fragment {



    /**
     * Set from the host in onAttach and cleared in onDetach. The success callback calls it only
     * after isAdded has passed, so it is non-null there.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Fields that must pass Helper.validate before anything is sent.
     */
    private List<View> requiredField = new ArrayList<>();
    /**
     * btn_send and progress take turns on screen: showProgress and hideProgress each show one of
     * them and set the other to GONE.
     */
    View btn_send;
    View progress;

    private ToastHandler toastHandler;
    private KeyboardListener keyboardListener;
    /**
     * The email is not shown in this layout. It comes only through newInstance, kept in the
     * arguments, and is sent with the code.
     */
    String email;
    public ResetPasswordAtLoginFragment() {
        // Required empty public constructor
    }

    /**
     * toastHandler is used without a null check; a fragment that the system recreates takes it from
     * its host in onAttach. keyboardListener may be null.
     */
    public static ResetPasswordAtLoginFragment newInstance(ToastHandler toastHandler, KeyboardListener keyboardListener, String email) {
        ResetPasswordAtLoginFragment fragment = new ResetPasswordAtLoginFragment();
        fragment.email=email;
        Helper.putInArguments(fragment, "email", email);
        fragment.toastHandler=toastHandler;
        fragment.keyboardListener=keyboardListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets the field directly. A fragment that the system rebuilds starts with it
        // null and reads it back from the arguments.
        if (email == null)
            email = Helper.fromArguments(this, "email", String.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root_view= inflater.inflate(R.layout.fragment_reset_password_login, container, false);
        final EditText txt_code=root_view.findViewById(R.id.txt_code);
        final EditText txt_password=root_view.findViewById(R.id.txt_password);
        final EditText txt_confirm_password=root_view.findViewById(R.id.txt_confirm_password);

        btn_send=root_view.findViewById(R.id.btn_send);
        progress=root_view.findViewById(R.id.progress);

        // The list is a field and onCreateView can run again on the same fragment, for example on
        // return from the back stack. Clearing it first stops views from an old layout being
        // validated.
        requiredField.clear();
        requiredField.add(txt_code);
        requiredField.add(txt_password);
        requiredField.add(txt_confirm_password);

        // Starts idle, with the send button shown and the progress view hidden.
        hideProgress();
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListener!=null)
                    keyboardListener.hideKeyboard(v);

                if (Helper.validate(requiredField)) {

                    String pass1= txt_password.getText().toString();
                    String pass2= txt_confirm_password.getText().toString();
                    // Helper.validate checks each field on its own, so equality is checked here.
                    // For example "abc1" and "abc2" mark the confirm field with an error and send
                    // nothing.
                    if (!pass1.equals(pass2)){
                        Helper.setError(txt_confirm_password);
                    }
                    else {
                        // Hiding the button while the request runs means it can't be clicked again
                        // to send a second request. Each callback that still finds the fragment
                        // added brings the button back through hideProgress.
                        showProgress();
                        APIHelper.requestPasswordResetInBackground(email,txt_code.getText().toString(),pass1, new APIHelper.TaskListener() {
                            @Override
                            public void onTaskDone(Object object) {
                                // A reply that arrives after the fragment has left its host is
                                // dropped.
                                if (!isAdded())
                                    return;
                                toastHandler.showMessageForEver(getString(R.string.msg_password_reset_done));
                                hideProgress();
                                // The host is told only after the UI is back in its idle state.
                                mListener.onPasswordResetDone();
                            }

                            @Override
                            public void onTaskFailed(String problem) {
                                if (!isAdded())
                                    return;
                                toastHandler.showMessage(problem);
                                hideProgress();
                            }

                            @Override
                            public void onConnectionError() {
                                if (!isAdded())
                                    return;
                                toastHandler.showMessage(getString(R.string.msg_connection_error));
                                hideProgress();
                            }
                        });
                    }


                }
            }
        });
        return root_view;
    }

    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        btn_send.setVisibility(View.GONE);
    }

    private void hideProgress(){
        progress.setVisibility(View.GONE);
        btn_send.setVisibility(View.VISIBLE);
    }

    /**
     * Throws if the host doesn't implement OnFragmentInteractionListener, so the fragment can only
     * be added to such an activity.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // A fragment that the system recreates has no handlers from newInstance; its host gives them.
        if (context instanceof ToastHandler)
            toastHandler = (ToastHandler) context;
        if (context instanceof KeyboardListener)
            keyboardListener = (KeyboardListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Background replies that arrive after this check isAdded and return before they reach the
        // listener.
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
        void onPasswordResetDone();
    }
}
