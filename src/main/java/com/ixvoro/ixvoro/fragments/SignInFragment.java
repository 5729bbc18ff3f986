/*
 * Shows a sign-in form with email and password, checks both as required fields through
 * Helper.validate, and starts APIHelper.loginInBackground when the login button is tapped or the
 * GO action is sent from the password field. While the request runs, the progress view takes the
 * button's place. Each of the three TaskListener callbacks passes the outcome to the host activity
 * or to toastHandler and then puts the button back. onAttach requires the host to implement
 * OnFragmentInteractionListener, which receives the sign-up, forgot-password, resend-verification
 * and completed sign-in events. A login that fails with an unverified account reveals the
 * underlined resend link.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.KeyboardListener;
import com.ixvoro.ixvoro.utils.ToastHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The toast and keyboard handlers come either from newInstance or from a host in onAttach. The
 * request callbacks call toastHandler directly, so one of the two must supply it.
 */
public class SignInFragment extends Fragment {


    private OnFragmentInteractionListener mListener;
    /**
     * Holds the email and password fields, in that order, for Helper.validate.
     */
    private List<View> requiredField = new ArrayList<View>();
    private ToastHandler toastHandler;
    private KeyboardListener keyboardListener;
    // DEBUG: time when the login button was pressed
    private long debugStartTime = 0;

    /**
     * Only one of progress and btn_login is visible at a time. showProgress and hideProgress swap
     * them, so the button cannot be pressed again while a request is pending.
     */
    View progress;
    View btn_login;

    /**
     * Fragments are recreated by the system through this no-argument constructor; onAttach then
     * takes toastHandler and keyboardListener from the host.
     */
    public SignInFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SignInFragment.
     */
    public static SignInFragment newInstance(ToastHandler _toastHandler, KeyboardListener _keyboardListener) {
        // The handlers are plain fields, not arguments; a fragment recreated by the system after a
        // configuration change gets them from its host in onAttach.
        SignInFragment fragment = new SignInFragment();
        fragment.toastHandler = _toastHandler;
        fragment.keyboardListener = _keyboardListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        final EditText txt_email = (EditText) root_view.findViewById(R.id.txt_email);
        final EditText txt_password = (EditText) root_view.findViewById(R.id.txt_password);
        final TextView resent_email = (TextView) root_view.findViewById(R.id.resent_email);
        // Hidden until a login fails with an unverified account, and underlined so it looks like a
        // link.
        resent_email.setVisibility(View.GONE);
        resent_email.setPaintFlags(resent_email.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        resent_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Sends the typed email only when Helper.isValid accepts it, and an empty string
                 // otherwise.
                 if (Helper.isValid(txt_email.getText()))
                     mListener.onResendVerificationRequested(txt_email.getText().toString());
                 else
                     mListener.onResendVerificationRequested("");
            }
        });

        progress = root_view.findViewById(R.id.progress);
        btn_login = root_view.findViewById(R.id.btn_login);


        // Cleared first because the list is a field that outlives the view. Without this, each new
        // view hierarchy, for example after a return from the back stack, would add two more
        // entries pointing at old views.
        requiredField.clear();
        requiredField.add(txt_email);
        requiredField.add(txt_password);

        txt_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // GO on the password field runs the same path as a tap through performClick, so
                // validation and the request live in one place. Returning true consumes the
                // action; any other action falls through to default handling.
                if (i == EditorInfo.IME_ACTION_GO) {
                    btn_login.performClick();
                    return true;
                }
                return false;
            }
        });


        root_view.findViewById(R.id.txt_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onForgotPasswordRequested();
            }
        });

        root_view.findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSignUpRequested();
            }
        });

        // Starts in the idle state, with the button shown and progress hidden, whatever the layout
        // declares.
        hideProgress();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keyboardListener is null when neither newInstance nor the host supplied one.
                if (keyboardListener != null)
                    keyboardListener.hideKeyboard(view);

                // [DEBUG] remember when the login was started
                debugStartTime = System.currentTimeMillis();

                // If validation fails, nothing is sent and the button stays visible.
                if (Helper.validate(requiredField, true)) {
                    showProgress();

                    // Email and password are read as text at the moment of the click, so edits
                    // made during the request do not change it.
                    APIHelper.loginInBackground(txt_email.getText().toString(), txt_password.getText().toString(), new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            // A reply that arrives after the fragment has left its host is dropped.
                            if (!isAdded())
                                return;
                            // log on to the app screen
                            mListener.onSignInCompleted();
                            // All three callbacks end in hideProgress so the button always comes
                            // back.
                            hideProgress();
                        }

                        @Override
                        public void onTaskFailed(String problem) {
                            if (!isAdded())
                                return;
                            // The server text is matched exactly. "Invalid Login" and "Account Not
                            // Verified" get localized messages, and the second also reveals
                            // resent_email. Any other text, including one that differs only in
                            // case, is shown as the server sent it.
                            if ("Invalid Login".equals(problem)) {
                                toastHandler.showMessage(getString(R.string.error_login_invalid_login));
                            } else if ("Account Not Verified".equals(problem)) {
                                resent_email.setVisibility(View.VISIBLE);
                                toastHandler.showMessageForLongTime(getString(R.string.error_account_not_varified));
                            } else {
                                toastHandler.showMessage(problem);
                            }


                            hideProgress();
                        }

                        @Override
                        public void onConnectionError() {
                            if (!isAdded())
                                return;
                            // A connection problem gets a fixed localized message instead of a
                            // server text.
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
     * Asks the input method manager to hide the soft keyboard of the window holding view, and does
     * nothing when the service is not available.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        btn_login.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        btn_login.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails when the fragment is attached rather than at the first click, since every click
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
        // Cleared so the detached activity is not kept; callbacks that run after this point return
        // before they use it.
        mListener = null;
    }


    /**
     * Events sent to the host. onResendVerificationRequested receives an empty string when the
     * email did not pass Helper.isValid.
     */
    public interface OnFragmentInteractionListener {
        void onSignUpRequested();
        void onSignInCompleted();
        void onForgotPasswordRequested();
        void onResendVerificationRequested(String email);
    }
}
