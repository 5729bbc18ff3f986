/*
 * Shows the signed-in account's name, email, billing and shipping addresses, plus one row for each
 * user linked to the account. Creating the view starts the address request and the profile request
 * at the same time. The profile request appends a placeholder profile and then chains a user
 * request, whose result goes with the profiles into UserListAdapter, and the rows it builds are
 * added to a LinearLayout. Button handlers are attached only once the address request ends,
 * whatever its outcome. Every click is forwarded to the host activity through
 * OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.UserListAdapter;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.AppUserAddress;
import com.ixvoro.ixvoro.entities.User;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccountSettingsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccountSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountSettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and are null before that
     * call.
     */
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.text_acc_name)
    TextView text_acc_name;
    @BindView(R.id.text_acc_email)
    TextView text_acc_email;
    @BindView(R.id.text_billing_address)
    TextView text_billing_address;
    @BindView(R.id.text_shipping_address)
    TextView text_shipping_address;
    @BindView(R.id.txt_add_users)
    TextView txt_add_users;
    @BindView(R.id.btn_logout)
    View btn_logout;
    @BindView(R.id.btn_edit_account)
    View btn_edit_account;
    @BindView(R.id.progress_users)
    View progress_users;
    @BindView(R.id.progress_addresses)
    View progress_addresses;
    @BindView(R.id.btn_edit_addresses_billing)
    View btn_edit_addresses_billing;
    @BindView(R.id.list_users)
    LinearLayout list_users;
    @BindView(R.id.btn_edit_addresses_shipping)
    View btn_edit_addresses_shipping;
    /**
     * Set when the profile request succeeds, with the placeholder entry included; null until then.
     */
    List<Profile> profiles;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    public AccountSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; everything shown comes from AppUser.getCurrentUser() and the network
     * requests.
     */
    public static AccountSettingsFragment newInstance() {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_account_settings, container, false);
        // Binding has to run before any view field is used below.
        ButterKnife.bind(this, root_view);

        // OR-ing the underline flag into the current flags keeps the paint flags already set.
        txt_add_users.setPaintFlags(txt_add_users.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Both requests start at once and finish independently; only the profile request goes on
        // to fetch users.
        loadAccountAddresses();
        loadProfiles();
        return root_view;
    }

    public void loadProfiles(){
        progress_users.setVisibility(View.VISIBLE);
        // The add-users link stays hidden until profiles arrive, so its click always has a loaded
        // list to pass on.
        txt_add_users.setVisibility(View.GONE);
        APIHelper.getProfileListInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // The result is cast without checks and must be a mutable list, since an entry is
                // appended to it.
                profiles = (List<Profile>) object;

                txt_add_users.setVisibility(View.VISIBLE);
                // A placeholder profile with a fixed id, a link icon and prompt text is added as
                // the last entry before the list reaches the user adapter.
                Profile dummy = new Profile();
                dummy.setId("-111");
                dummy.setFirstName("Please select");
                dummy.setLastName("a Profile");
                dummy.setShortDescription("to link profile with User");
                dummy.setProfilePicRes(R.drawable.ic_vc_link);
                profiles.add(dummy);
                // Users are fetched only after profiles succeed; if the profile request fails, the
                // user list is never loaded.
                loadUsers(profiles);
            }

            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(), problem);
                progress_users.setVisibility(View.GONE);
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
                progress_users.setVisibility(View.GONE);
            }
        });
    }


    public void loadUsers(final List<Profile> profiles){
        progress_users.setVisibility(View.VISIBLE);
        APIHelper.getUsers(AppUser.getCurrentUser().getId(), AppUser.getCurrentUser().getAppToken(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                try {
                    List<User> users = (List<User>) object;
                    // Clearing first stops a reload from adding the same rows twice.
                    list_users.removeAllViews();
                    list_users.removeAllViewsInLayout();
                    UserListAdapter listAdapter = new UserListAdapter(getContext(),getFragmentManager(),users, profiles, progress_users);
                    for (int i = 0 ; i < listAdapter.getCount(); i++){
                        // Each row is built with no recycled view and no parent, then added at
                        // full width and content height.
                        View view = listAdapter.getView(i, null ,null);
                        // A final local, so the click listener below captures this row's user
                        // rather than the loop variable.
                        final User user = listAdapter.getItem(i);

                        list_users.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.onEditUserRequested(user);
                            }
                        });
                    }

                }catch (Exception e){ e.printStackTrace();
                }finally {
                    // Runs whether the rows were built or an exception was caught, so the spinner
                    // is hidden after this callback either way.
                    progress_users.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(), problem);
                progress_users.setVisibility(View.GONE);
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
                progress_users.setVisibility(View.GONE);
            }
        });
    }

    public void loadAccountAddresses(){
        progress_addresses.setVisibility(View.VISIBLE);
        APIHelper.getAccountAddresses(AppUser.getCurrentUser().getId(), AppUser.getCurrentUser().getEmail(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // The result object is ignored; the text is read from AppUser.getCurrentUser().
                bindViewsWithEntity();
                // Handlers are attached here and in both failure branches, so the buttons do
                // nothing until the address request ends.
                initHandlers();
                progress_addresses.setVisibility(View.GONE);
            }

            @Override
            public void onTaskFailed(String problem) {
                progress_addresses.setVisibility(View.GONE);
                Helper.showToast(getContext(), problem);
                initHandlers();
            }

            @Override
            public void onConnectionError() {
                progress_addresses.setVisibility(View.GONE);
                Helper.showConnectionError(getContext());
                initHandlers();
            }
        });
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, unlike GONE.
        progress.setVisibility(View.INVISIBLE);
    }

    public void bindViewsWithEntity(){
        text_acc_name.setText(AppUser.getCurrentUser().getFullName());
        text_acc_email.setText(AppUser.getCurrentUser().getEmail());

        // Each address shows its toString() text, or "N/A" when it is absent.
        if (AppUser.getCurrentUser().getBillingAddress() != null){
            text_billing_address.setText(AppUser.getCurrentUser().getBillingAddress().toString());
        }
        else{
            text_billing_address.setText("N/A");
        }

        if (AppUser.getCurrentUser().getDeliveryAddress() != null){
            text_shipping_address.setText(AppUser.getCurrentUser().getDeliveryAddress().toString());
        }else{
            text_shipping_address.setText("N/A");
        }
    }

    private void initHandlers(){
        txt_add_users.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_edit_account.setOnClickListener(this);
        btn_edit_addresses_billing.setOnClickListener(this);
        btn_edit_addresses_shipping.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at once with a RuntimeException.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_account:
                mListener.onEditAccountRequested();
                break;
            case R.id.btn_edit_addresses_billing:
                // An existing address is passed on for editing; without one, the string "Billing"
                // or "Shipping" tells the host which kind to create.
                if (AppUser.getCurrentUser().getBillingAddress() != null){
                    mListener.onEditAddressesRequested(AppUser.getCurrentUser().getBillingAddress());
                }else{
                    mListener.onEditAddressesRequested("Billing");
                }
                break;
            case R.id.btn_edit_addresses_shipping:
                if (AppUser.getCurrentUser().getDeliveryAddress() != null){
                    mListener.onEditAddressesRequested(AppUser.getCurrentUser().getDeliveryAddress());
                }else{
                    mListener.onEditAddressesRequested("Shipping");
                }
                break;
            case R.id.txt_add_users:
                mListener.onAddNewUserRequested(profiles);
                break;
            case R.id.btn_logout:
                mListener.onLogoutRequested();
                break;
            default:
                break;
        }


    }

    /**
     * Implemented by the host activity; every action started from this screen goes through it.
     */
    public interface OnFragmentInteractionListener {

        /**
         * The string overload is used when no address of that kind exists, the AppUserAddress
         * overload when one does.
         */
        void onEditAddressesRequested(String shipping_billing);
        void onEditAddressesRequested(AppUserAddress address);
        void onEditAccountRequested();
        void onLogoutRequested();
        void onAddNewUserRequested(List<Profile> profiles);
        void onEditUserRequested(User user);
    }
}
