/*
 * Shows a registration form with first name, last name, email, password and confirmation. It calls
 * APIHelper.registerUserInBackground once Helper.validate accepts all five fields and the two
 * passwords match. The button and progress bar swap visibility while the request runs, and each of
 * the three TaskListener callbacks ends by restoring the button. Outcomes are reported through
 * toastHandler and, on success, to the host through OnFragmentInteractionListener, which onAttach
 * requires the host to implement. An unverified-account failure reveals the resend link, and the
 * underlined sign-in link asks the host to switch to sign-in.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.KeyboardListener;
import com.ixvoro.ixvoro.utils.ToastHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * toastHandler must come from newInstance or from a host that implements ToastHandler, because the
 * request callbacks call it without a null check.
 */
public class SignUpFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * The five form fields, in order, checked by the one-argument Helper.validate.
     */
    private List<View> requiredField = new ArrayList<View>();
    private ToastHandler toastHandler;
    private KeyboardListener keyboardListener;

    /**
     * Visible only while a registration request is in flight. btn_signup is hidden in the same
     * step, so the form cannot be submitted twice.
     */
    ProgressBar progress;
    View btn_signup;

    /**
     * Link back to the sign-in screen; a click goes to the host through onSignInRequested.
     */
    TextView txt_link_signin;

    public SignUpFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SignUpFragment.
     */
    public static SignUpFragment newInstance(ToastHandler _toastHandler, KeyboardListener _keyboardListener) {
        // The handlers are set as fields, not arguments; when the system recreates the fragment,
        // onAttach takes them from the host.
        SignUpFragment fragment = new SignUpFragment();
        fragment.toastHandler = _toastHandler;
        fragment.keyboardListener = _keyboardListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View root_view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        final EditText txt_firstname = (EditText) root_view.findViewById(R.id.txt_firstname);
        final EditText txt_lastname = (EditText) root_view.findViewById(R.id.txt_lastname);
        final EditText txt_email = (EditText) root_view.findViewById(R.id.txt_email);
        final EditText txt_password = (EditText) root_view.findViewById(R.id.txt_password);
        final EditText txt_confirm_password = (EditText) root_view.findViewById(R.id.txt_confirm_password);
        final TextView resent_email = (TextView) root_view.findViewById(R.id.resent_email);
        txt_link_signin = (TextView) root_view.findViewById(R.id.txt_link_signin);

        // Underlined, and kept hidden until a sign-up fails with an unverified account.
        resent_email.setPaintFlags(resent_email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resent_email.setVisibility(View.GONE);

        txt_link_signin.setPaintFlags(txt_link_signin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        progress = (ProgressBar) root_view.findViewById(R.id.progress);
        btn_signup = root_view.findViewById(R.id.btn_signup);
        // Only the progress bar is reset here. btn_signup keeps the visibility set in the layout
        // until showProgress or hideProgress runs.
        progress.setVisibility(View.GONE);

        // Cleared before refilling so that a recreated view does not append five more entries
        // pointing at old views.
        requiredField.clear();
        requiredField.add(txt_firstname);
        requiredField.add(txt_lastname);
        requiredField.add(txt_email);
        requiredField.add(txt_password);
        requiredField.add(txt_confirm_password);


        // resent the email to be authorized
        resent_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An email that Helper.isValid rejects is sent to the host as an empty string.
                if (Helper.isValid(txt_email.getText()))
                    mListener.onResendVerificationRequested(txt_email.getText().toString());
                else
                    mListener.onResendVerificationRequested("");
            }
        });

        txt_confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // GO on the last field acts as a tap on btn_signup through performClick, reusing
                // its validation. Returning true marks the action as handled.
                if (i == EditorInfo.IME_ACTION_GO) {
                    btn_signup.performClick();
                    return true;
                }
                return false;
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keyboardListener is null when neither newInstance nor the host gave one.
                if (keyboardListener != null)
                    keyboardListener.hideKeyboard(view);


                // The passwords are compared only after the required-field check passes. For
                // example, password "abc1" with confirmation "abc2" sets an error on the
                // confirmation field, focuses it and returns before showProgress, so no request is
                // sent and the button stays visible.
                if (Helper.validate(requiredField)) {
                    if (!txt_password.getText().toString().equals(txt_confirm_password.getText().toString())) {
                        txt_confirm_password.setError(getString(R.string.msg_password_not_match));
                        txt_confirm_password.requestFocus();
                        return;
                    }

                    showProgress();

                    // The four values are read as strings at the moment of the click. The
                    // confirmation is not sent; it is only used for the local match.
                    APIHelper.registerUserInBackground(txt_firstname.getText().toString(), txt_lastname.getText().toString(), txt_email.getText().toString(), txt_password.getText().toString(), new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // On success the registration message is shown first, then the host is
                            // told through onSignUpCompleted, and the button is restored last.
                            toastHandler.showMessageForEver(getString(R.string.msg_registration_completed));
                            mListener.onSignUpCompleted();
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            if (!isAdded())
                                return;

                            // The server text is matched exactly. "Account Not Verified" shows its
                            // message and reveals the resend link, and "Email Already Exists" gets
                            // a localized message. Any other text is shown unchanged.
                            if ("Account Not Verified".equals(problem)) {
                                toastHandler.showMessageForEver(getString(R.string.error_signup_account_not_varified));
                                resent_email.setVisibility(View.VISIBLE);
                            } else if ("Email Already Exists".equals(problem)) {
                                toastHandler.showMessage(getString(R.string.error_signup_email_already_exist));
                            } else {
                                toastHandler.showMessage(problem);
                            }


                            // Every outcome ends in hideProgress so the button is restored.
                            hideProgress();
                        }

                        @Override
                        public void onConnectionError() {
                            if (!isAdded())
                                return;
                            // A connection error gets a fixed localized message, after which the
                            // button returns.
                            toastHandler.showMessage(getString(R.string.msg_connection_error));
                            hideProgress();
                        }
                    });

                }
            }
        });

        txt_link_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSignInRequested();
            }
        });


        return root_view;
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        btn_signup.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        btn_signup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails when the fragment is attached rather than at the first click, because every click
        // handler calls mListener without a check.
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
        // Cleared on detach; callbacks that run after this return before they use it.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called only after the server reports a successful registration.
         */
        void onSignUpCompleted();
        /**
         * email is an empty string when the field did not pass Helper.isValid.
         */
        void onResendVerificationRequested(String email);
        void onSignInRequested();
    }
}
