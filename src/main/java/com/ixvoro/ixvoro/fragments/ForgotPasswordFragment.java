/*
 * Password-recovery form with a single email field. Tapping send hides the keyboard, validates the
 * required fields, and asks the API to mail a reset message, swapping the button for a spinner
 * while the request is pending. On success it shows a toast and passes the email to the host so
 * the user can go on to enter the recovery code. The host must implement
 * OnFragmentInteractionListener, and the toast and keyboard helpers come from newInstance or from
 * the host.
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

public class ForgotPasswordFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    View btn_send, progress;
    /**
     * Views handed to Helper.validate before sending; at present only the email field.
     */
    private List<View> requiredField = new ArrayList<>();
    private ToastHandler toastHandler;
    private KeyboardListener keyboardListener;

    /**
     * The toast and keyboard helpers are stored as fields; a fragment that the system recreates
     * takes them from its host in onAttach.
     */
    public static ForgotPasswordFragment newInstance(ToastHandler toastHandler,
                                                     KeyboardListener keyboardListener) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        fragment.toastHandler = toastHandler;
        fragment.keyboardListener = keyboardListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        //init views
        final EditText txt_email = (EditText) root_view.findViewById(R.id.txt_email);
        btn_send = root_view.findViewById(R.id.btn_send);
        progress = root_view.findViewById(R.id.progress);

        //add all required field; cleared first, as onCreateView runs again on return from the
        //back stack
        requiredField.clear();
        requiredField.add(txt_email);

        // The form starts with the send button showing and the spinner hidden.
        hideProgress();

        //send recovery mail
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard helper is optional, so it is used only when one was provided.
                if(keyboardListener!=null){
                    keyboardListener.hideKeyboard(view);
                }

                if (Helper.validate(requiredField)) {
                    showProgress();
                    // Captured in a final local so the success callback can pass the exact address
                    // that was sent.
                    final String str_email = txt_email.getText().toString();

                    APIHelper.requestPasswordResetMailInBackground(str_email,
                            new APIHelper.TaskListener() {
                                @Override
                                public void onTaskDone(Object object) {
                                    // A reply that arrives after the fragment has left its host is dropped.
                                    if (!isAdded())
                                        return;
                                    // The toast comes before hideProgress and the host call, so
                                    // the user sees the confirmation even if the host then changes
                                    // screen.
                                    toastHandler.showMessage(getString(R.string.msg_recovery_mail_sent));
                                    hideProgress();

                                    //inform activity recovery mail is sent so that user can enter recovery code
                                    mListener.onRecoveryMailSent(str_email);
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
     * The send button is removed while a request is pending, so it cannot be tapped again until a
     * reply arrives.
     */
    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        btn_send.setVisibility(View.GONE);
    }

    /**
     * Restores the send button; called on every reply type and when the view is first built.
     */
    private void hideProgress(){
        progress.setVisibility(View.GONE);
        btn_send.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The recovery listener is required, so a host without it fails at attach.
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
        // Replies are guarded with isAdded, so mListener is not used after it is cleared here.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onRecoveryMailSent(String email);
    }
}
