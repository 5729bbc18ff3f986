/*
 * Shows a dialog that lists the current user's profiles, or their panic profiles when it is made
 * through newInstanceForPanic, and reports the pick to an EntitySelectionListener. The list loads
 * in onViewCreated through APIHelper and fills a UserLinkProfileListAdapter, while showProgress
 * and hideProgress switch between a spinner and an empty view. Tapping a row stores it in
 * selectedEntity and dismisses the dialog. If a listener is set, onDismiss then passes on either
 * the chosen entity or "nothing selected", so every close, the back icon included, ends in one of
 * those two calls.
 */
package com.ixvoro.ixvoro.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.UserLinkProfileListAdapter;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.PanicProfile;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.EntitySelectionListener;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class SelectProfileFragment extends DialogFragment {

    /**
     * Bundle key for the column count, written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Set only by newInstanceForPanic. It picks which list loads, tells the adapter its mode, and
     * makes a pick require emergency contacts.
     */
    boolean isDialogTypePanicProfile =false;

    /**
     * A value of 1 or less gives a vertical list, and anything larger gives a grid with that many
     * columns.
     */
    private int mColumnCount = 1;

    private EntitySelectionListener mListener;

    /**
     * Holds the tapped profile until onDismiss; null there means the dialog closed without a
     * choice.
     */
    private Entity selectedEntity=null;

    View progress;
    View empty;

    UserLinkProfileListAdapter adapter;
    View ic_back;
    TextView txt_title;


    public static SelectProfileFragment newInstanceForPanic(EntitySelectionListener listener){
        SelectProfileFragment _fragment=newInstance(listener,1);
        _fragment.isDialogTypePanicProfile=true;
        return _fragment;
    }

    public static SelectProfileFragment newInstance(EntitySelectionListener listener) {
        return newInstance(listener,1);
    }

    public static SelectProfileFragment newInstance(EntitySelectionListener listener,int column_count) {
        SelectProfileFragment fragment = new SelectProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, column_count);
        fragment.setArguments(args);
        // The listener is kept only in this field and is not stored in the arguments Bundle.
        fragment.mListener=listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;}

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout's own background show through; the
        // window fills the width and wraps the list in height.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the same size again on each start. getDialog returns null when the fragment is
        // shown embedded rather than as a dialog, hence the check.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }



    public SelectProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt gives 0 when the key is missing, and 0 still lands in the single-column
            // branch below.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        progress=view.findViewById(R.id.progress);
        txt_title=view.findViewById(R.id.txt_title);
        ic_back=view.findViewById(R.id.ic_back);
        empty=view.findViewById(R.id.empty);
        empty.setVisibility(View.GONE);

        // The tag passed when showing the dialog serves as its title; the title view is hidden
        // when Helper.isValid rejects the tag.
        if (Helper.isValid(getTag())) {
            txt_title.setVisibility(View.VISIBLE);
            txt_title.setText(getTag());
        } else {
            txt_title.setVisibility(View.GONE);
        }



        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), mColumnCount));
        }

        adapter=new UserLinkProfileListAdapter(new ArrayList<Profile>(), new UserLinkProfileListAdapter.SelectionListener() {
            @Override
            public void onSelected(Profile profile) {
                if (isDialogTypePanicProfile)
                {
                    // In panic mode each item is cast to PanicProfile, matching what
                    // loadPanicProfiles puts in the adapter. A profile whose contact list is null
                    // or has 0 entries can't be picked, so only a toast shows and the dialog stays
                    // open.
                    PanicProfile _profile=(PanicProfile)profile;
                    if (_profile.getEmergencyContacts()!=null&&_profile.getEmergencyContacts().size()>0)
                    {
                        selectedEntity=profile;
                        dismiss();
                    }
                    else
                    {
                        Helper.showToast(getContext(),getString(R.string.msg_error_panic_select));
                    }
                }
                else
                {
                    selectedEntity = profile;
                    dismiss();
                }

            }
        });
        adapter.setDialogTypePanicProfile(isDialogTypePanicProfile);
        recyclerView.setAdapter(adapter);


        ic_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts after the view exists, so the adapter, progress and empty views are
        // already set when a reply comes back.
        if (isDialogTypePanicProfile)
            loadPanicProfiles();
        else
            loadProfiles();
    }

    private void showProgress(){
        empty.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);

    }

    private void hideProgress(){

        // Runs after every outcome: the empty view shows only if the adapter has no items. A
        // failed first load with 0 items, for example, shows it.
        if (adapter.getObjectItemCount()>0)
        empty.setVisibility(View.GONE);
        else
        empty.setVisibility(View.VISIBLE);

        // INVISIBLE, not GONE, so the spinner keeps its space in the layout.
        progress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // With a listener set, each dismissal gives exactly one callback: the entity if one was
        // picked, otherwise onNothingSelected.
        if (mListener!=null)
        {
            if (selectedEntity!=null)
                mListener.onEntitySelected(selectedEntity);
            else
                mListener.onNothingSelected();
        }
        super.onDismiss(dialog);
    }

    public void loadProfiles() {
        showProgress();
        // getCurrentUser().getId() is called with no null check, so a current user must exist
        // before the dialog loads.
        APIHelper.getProfileListInBackground(AppUser.getCurrentUser().getId(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // The callback hands over a plain Object, cast here unchecked to a list of
                // profiles.
                List<Profile> profiles=(List)object;
                adapter.replaceItems(profiles);
                hideProgress();
            }
            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(),problem);
               hideProgress();
            }

            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
                hideProgress();
            }
        });
    }

    public void loadPanicProfiles() {
        showProgress();
        // Unlike loadProfiles, this request also sends the user's app token alongside the id.
        APIHelper.getPanicProfileListInBackground(AppUser.getCurrentUser().getId(),AppUser.getCurrentUser().getAppToken(), new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // Cast unchecked, just as in loadProfiles; the panic click handler relies on these
                // items being PanicProfile.
                List<PanicProfile> profiles=(List)object;
                adapter.replaceItems(profiles);
                hideProgress();
            }
            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(),problem);
                hideProgress();
            }
            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
                hideProgress();
            }
        });
    }
}
