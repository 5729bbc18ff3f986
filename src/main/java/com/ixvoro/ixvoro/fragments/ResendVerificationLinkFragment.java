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

/**
 * Asks for the verification mail to be sent again to the entered address, and reports success to
 * the host activity.
 */
public class ResendVerificationLinkFragment extends Fragment {



    private OnFragmentInteractionListener mListener;
    private List<View> requiredField = new ArrayList<>();
    View btn_send;
    View progress;

    private ToastHandler toastHandler;
    private KeyboardListener keyboardListener;
    String preEnteredEmail;
    public ResendVerificationLinkFragment() {
        // Required empty public constructor
    }

    /**
     * The toast handler is not checked for null in the callbacks; a fragment that the system
     * recreates takes it from its host in onAttach. The keyboard listener may be null.
     */
    public static ResendVerificationLinkFragment newInstance(String preEnteredEmail, ToastHandler toastHandler, KeyboardListener keyboardListener) {
        ResendVerificationLinkFragment fragment = new ResendVerificationLinkFragment();
        fragment.toastHandler=toastHandler;
        fragment.keyboardListener=keyboardListener;
        fragment.preEnteredEmail=preEnteredEmail;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root_view= inflater.inflate(R.layout.fragment_resend_verification, container, false);
        final EditText txt_email=root_view.findViewById(R.id.txt_email);
        btn_send=root_view.findViewById(R.id.btn_send);
        progress=root_view.findViewById(R.id.progress);

        // The prefilled email is put into the field only when Helper.isValid accepts it.
        if(Helper.isValid(preEnteredEmail))
            txt_email.setText(preEnteredEmail);

        // Sending is gated on Helper.validate over this list, which holds only the email field of
        // the current layout.
        requiredField.clear();
        requiredField.add(txt_email);

        // The screen starts with the button visible and the spinner hidden.
        hideProgress();
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardListener!=null)
                    keyboardListener.hideKeyboard(v);

                // Nothing is sent and no spinner is shown when validation fails.
                if (Helper.validate(requiredField)) {
                    showProgress();
                    // The address is captured once, so the value passed to the host on success is
                    // the one that was sent.
                    final String str_email= txt_email.getText().toString();
                    APIHelper.resendVerificationMailInBackground(str_email, new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // showMessageForEver is used for success, while failures use
                            // showMessage.
                            toastHandler.showMessageForEver(getString(R.string.msg_verification_mail_sent));
                            hideProgress();
                            mListener.onVerificationMailSent(str_email);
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
        });
        return root_view;
    }

    /**
     * The spinner and the send button swap visibility, so the button cannot be pressed again while
     * a request is running.
     */
    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        btn_send.setVisibility(View.GONE);
    }

    private void hideProgress(){
        progress.setVisibility(View.GONE);
        btn_send.setVisibility(View.VISIBLE);
    }

    /**
     * The host context must implement OnFragmentInteractionListener, or attaching throws.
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
        void onVerificationMailSent(String email);
    }
}
