/*
 * Shows a form for the current user's first and last name with an optional password change, and
 * sends it through APIHelper. onCreateView binds the views, fills names and email from the cached
 * current user and registers the two name fields as required. On save, password checks run only
 * when the current-password field is filled; a name-only save sends empty password strings. On
 * success the cached names are updated and the host is told whether the password changed; when it
 * did, the new credential is first stored for auto-login.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dd.CircularProgressButton;
import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class EditGeneralSettingsFragment extends Fragment {

    @BindView(R.id.input_first_name)
    EditText input_first_name;

    @BindView(R.id.input_last_name)
    EditText input_last_name;

    @BindView(R.id.input_current_password)
    EditText input_current_password;

    @BindView(R.id.input_new_password)
    EditText input_new_password;

    @BindView(R.id.input_confirm_new_password)
    EditText input_confirm_new_password;

    @BindView(R.id.input_email)
    EditText input_email;

    @BindView(R.id.btn_save)
    CircularProgressButton btn_save;

    /**
     * The two name fields Helper.validate must accept; cleared and refilled each time onCreateView
     * runs.
     */
    List<View> compulsoryFields = new ArrayList<>();


    /**
     * Password values sent with the request; they stay empty unless the password branch fills
     * them, and the success callback reads new_password to pick the host method.
     */
    String current_password="";
    String new_password="";
    String confirm_new_password="";


    private OnFragmentInteractionListener mListener;

    public EditGeneralSettingsFragment() {
        // Required empty public constructor
    }

    public static EditGeneralSettingsFragment newInstance() {
        EditGeneralSettingsFragment fragment = new EditGeneralSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root_view= inflater.inflate(R.layout.fragment_edit_general_settings, container, false);
        setHasOptionsMenu(true);
        ButterKnife.bind(this,root_view);

        compulsoryFields.clear();
        compulsoryFields.add(input_first_name);
        compulsoryFields.add(input_last_name);

        input_first_name.setText(AppUser.getCurrentUser().getFirstName());
        input_last_name.setText(AppUser.getCurrentUser().getLastName());
        input_email.setText(AppUser.getCurrentUser().getEmail());
	
	btn_save.setIndeterminateProgressMode(true);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Helper.validate(compulsoryFields)) {

                    // The email sent is the cached one, not the text of input_email.
                    final String email=AppUser.getCurrentUser().getEmail();
                    final String first_name = input_first_name.getText().toString();
                    final String last_name = input_last_name.getText().toString();

                    // Reset on each click so values from an earlier attempt are not sent with a
                    // name-only save.
                    current_password="";
                    new_password="";
                    confirm_new_password="";
                    // A filled current password starts a password change; each check below stops
                    // at the first problem, marking that field and returning without a request.
                    if(Helper.isValid(input_current_password.getText())){

                    if(!Helper.isValidPassword(input_new_password.getText())) {
                        input_new_password.requestFocus();
			input_new_password.setError(view.getContext().getString(R.string.error_password_grammar_validation));
                        return;
                    }

                    if(!Helper.isValid(input_confirm_new_password.getText())) {
                        Helper.setError(input_confirm_new_password);
                        return;
                    }

                    // Identical current and new text is refused even when it passes the grammar
                    // check above.
                    if(input_current_password.getText().toString().equals(input_new_password.getText().toString())){
			input_new_password.requestFocus();
			input_new_password.setError(view.getContext().getString(R.string.error_same_new_password));
			return;
		    }
                    current_password=input_current_password.getText().toString();
                    new_password=input_new_password.getText().toString();
                    confirm_new_password=input_confirm_new_password.getText().toString();

                    // Only now is the confirmation compared: new "Abcd1234" with confirm
                    // "Abcd1235" marks the confirm field.
                    if(!new_password.equals(confirm_new_password)){
                        Helper.setError(input_confirm_new_password);
                        return;
                        }
                    }

                    showProgress();
                    APIHelper.updateUserAccountInBackground(email,
                            AppUser.getCurrentUser().getId(), first_name, last_name, current_password,new_password,
                            new APIHelper.TaskListener() {
                        @Override
                        public void onTaskDone(Object object) {
                            hideProgress();
                            AppUser.getCurrentUser().setFirstName(first_name);
                            AppUser.getCurrentUser().setLastName(last_name);
                            // A non-empty new_password means the password branch ran, so the
                            // auto-login credential is stored before the host hears of the change.
                            if(Helper.isValid(new_password)) {
                                APIHelper.saveCredentialForAutoLogin(email,new_password);
                                // mListener is cleared in onDetach; a reply arriving after the
                                // fragment detaches has no screen to leave.
                                if (mListener != null)
                                    mListener.onPasswordChanged();
                            }
                            else if (mListener != null)
                                mListener.onGeneralSettingsChanged();
                        }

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

    /**
     * Keeps the save button spinning until a callback calls hideProgress.
     */
    private void showProgress(){
        btn_save.setProgress(CircularProgressButton.INDETERMINATE_STATE_PROGRESS);
    }

    private void hideProgress(){
        btn_save.setProgress(CircularProgressButton.IDLE_STATE_PROGRESS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host not implementing the interface makes attaching fail with a RuntimeException.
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
        mListener = null;
    }

    /**
     * Tells the host which kind of change succeeded: onPasswordChanged when a new password was
     * sent, onGeneralSettingsChanged otherwise.
     */
    public interface OnFragmentInteractionListener {
        void onPasswordChanged();
        void onGeneralSettingsChanged();
    }
}
