/*
 * Shows the entries of one kind of a profile's data (bracelets, doctors, documents, contacts,
 * generic info and so on) in a swipe-to-refresh list, with a footer showing the latest
 * modification date and an empty view when nothing is there. The entity code picks which
 * background API call fills the list, and every load funnels into the same adapter, footer and
 * empty-view updates. Taps and edit requests go to the host through OnFragmentInteractionListener,
 * while deletes are confirmed, sent to the server and then removed locally. The host must
 * implement that listener, and onCreateView must build the adapter and views before loadEntities
 * runs, since every callback touches them.
 */
package com.ixvoro.ixvoro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.adapters.EntityListAdapter;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.Bracelet;
import com.ixvoro.ixvoro.entities.profile.Doctor;
import com.ixvoro.ixvoro.entities.profile.Document;
import com.ixvoro.ixvoro.entities.profile.EmergencyContact;
import com.ixvoro.ixvoro.entities.profile.GenericInfo;
import com.ixvoro.ixvoro.entities.profile.Hospitalization;
import com.ixvoro.ixvoro.entities.profile.Insurance;
import com.ixvoro.ixvoro.entities.profile.Medication;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityListFragment extends Fragment {
    /**
     * Created in onCreateView with an empty list; each load swaps its whole content, and the
     * footer date and empty view are read back from it.
     */
    EntityListAdapter adapter;
    Profile profile;
    /**
     * Chooses both the loader used by loadEntities and the text of the empty message.
     */
    Entity.EntityCode entityCode;
    private OnFragmentInteractionListener mListener;
    /**
     * The swipe layout also serves as the spinner: showProgress and hideProgress toggle its
     * refreshing state for programmatic loads as well as for swipes.
     */
    SwipeRefreshLayout progress;
    /**
     * layout_last_update sits in the footer view, not in the fragment's root layout.
     */
    View empty, layout_last_update;
    TextView msg_empty, txt_update_date;

    /**
     * Profile and entity code are set as plain fields and kept in the arguments, from which
     * onCreate restores them if the system recreates the fragment.
     */
    public static EntityListFragment newInstance(Profile profile,
                                                 Entity.EntityCode entityCode) {
        EntityListFragment fragment = new EntityListFragment();
        fragment.entityCode = entityCode;
        fragment.profile = profile;
        Helper.putInArguments(fragment, "profile", profile);
        Helper.putInArguments(fragment, "entityCode", entityCode);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null profile means the system rebuilt the fragment without newInstance, so both fields
        // come back from the arguments.
        if (profile == null) {
            profile = Helper.fromArguments(this, "profile", Profile.class);
            entityCode = Helper.fromArguments(this, "entityCode", Entity.EntityCode.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_entity_list,
                container, false);
        // The footer is inflated on its own and handed to the adapter, so its child views must be
        // looked up on footer_view rather than root_view.
        final View footer_view = inflater.inflate(R.layout.layout_entity_list_footer,
                container, false);

        // Without this, onCreateOptionsMenu would not be called and the add action would never
        // appear.
        setHasOptionsMenu(true);

        adapter = new EntityListAdapter(new ArrayList<Entity>(),
                new EntityListAdapter.SelectionListener() {
                    @Override
                    public void onSelected(Entity entity) {
                        // A plain tap and an explicit edit request lead to the same host call.
                        mListener.onEditEntityRequested(profile, entity);
                    }

                    @Override
                    public void onEditRequested(Entity entity) {
                        mListener.onEditEntityRequested(profile, entity);
                    }

                    @Override
                    public void onDeleteRequested(final Entity entity) {
                        // Deletion starts only from the confirmation's click listener, so the
                        // request goes out only after the user answers the dialog.
                        Helper.getConfirmation((AppCompatActivity) getActivity(),
                                getString(R.string.question_delete_infor),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onDeleteEntityRequested(profile, entity);
                                    }
                                });
                    }
                });
        // The footer is set before the adapter is attached to the RecyclerView.
        adapter.setFooterView(footer_view);

        RecyclerView recyclerView = (RecyclerView) root_view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);

        //init views
        layout_last_update = footer_view.findViewById(R.id.layout_last_update);
        txt_update_date = (TextView) footer_view.findViewById(R.id.txt_update_date);
        layout_last_update.setVisibility(View.GONE);

        empty = root_view.findViewById(R.id.empty);
        empty.setVisibility(View.GONE);
        msg_empty = (TextView) root_view.findViewById(R.id.msg_empty);
        // The empty message is set once here, from entityCode.
        msg_empty.setText(Entity.getEmptyString(getContext(), entityCode));

        progress = (SwipeRefreshLayout) root_view.findViewById(R.id.progress);
        progress.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEntities();
            }
        });

        // The first load runs as the view is built; a swipe goes through the same loadEntities
        // path.
        loadEntities();
        return root_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Seven codes load a whole entity class, while the three generic-info codes share GenericInfo
     * and differ only by the info-type key. A code not listed here matches no case, so nothing is
     * loaded and the spinner is not started.
     */
    public void loadEntities() {
        //load the entities of the selected type
        switch (entityCode) {
            case BRACELET:
                loadEntity(Bracelet.class);
                break;
            case DOCTOR:
                loadEntity(Doctor.class);
                break;
            case DOCUMENT:
                loadEntity(Document.class);
                break;
            case EMERGENCY_CONTACT:
                loadEntity(EmergencyContact.class);
                break;
            case MEDICAL_CONDITION:
                loadGenericInfo(GenericInfo.INFO_MEDICAL_CONDITION);
                break;
            case ALLERGY:
                loadGenericInfo(GenericInfo.INFO_ALLERGIES);
                break;
            case OTHER_INFO:
                loadGenericInfo(GenericInfo.INFO_OTHER_INFO);
                break;
            case HOSPITALIZATION:
                loadEntity(Hospitalization.class);
                break;
            case INSURANCE:
                loadEntity(Insurance.class);
                break;
            case MEDICATION:
                loadEntity(Medication.class);
                break;
        }
    }

    <T> void loadEntity(Class<T> classType) {
        // showProgress hides the empty view first so it does not sit under the spinner while the
        // request is pending.
        showProgress();
        APIHelper.getEntityListInBackground(profile.getId(), AppUser.getCurrentUser().getId(),
                classType, new APIHelper.TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {
                        // The result is cast without a check to a list of Entity. The items are
                        // replaced before the footer date is read, because that date comes from
                        // the adapter; hideProgress runs last so the empty view reflects the new
                        // count.
                        List<Entity> entities = (List<Entity>) object;
                        adapter.replaceItems(entities);
                        updateLastModifiedText();
                        hideProgress();

                        if (!entities.isEmpty()) {
                            hideAddButton();
                        }
                    }

                    @Override
                    public void onTaskFailed(String problem) {
                        // On failure the previous items stay in the adapter, and hideProgress
                        // re-checks the empty view against them.
                        Helper.showToast(getContext(), problem);
                        hideProgress();
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showConnectionError(getContext());
                        hideProgress();
                    }
                });
    }

    /**
     * Same flow as loadEntity, but the request is filtered by the info-type key and the items are
     * GenericInfo.
     */
    void loadGenericInfo(String infoType) {
        showProgress();
        APIHelper.getGenericInfoListInBackground(profile.getId(), AppUser.getCurrentUser().getId(),
                infoType, new APIHelper.TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {
                        List<GenericInfo> conditions = (List<GenericInfo>) object;
                        adapter.replaceItems(conditions);
                        updateLastModifiedText();
                        hideProgress();

                        if (!conditions.isEmpty()) {
                            hideAddButton();
                        }
                    }

                    @Override
                    public void onTaskFailed(String problem) {
                        Helper.showToast(getContext(), problem);
                        hideProgress();
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showConnectionError(getContext());
                        hideProgress();
                    }
                });
    }

    private void updateLastModifiedText() {
        // The date is read from the adapter's current items; when it is null, as after the last
        // item is deleted, the footer row is hidden instead of showing a stale date.
        Date date = adapter.getLastModifiedDate();

        if (date != null) {
            layout_last_update.setVisibility(View.VISIBLE);
            txt_update_date.setText(Helper.formatDateForUser(date));
        } else {
            layout_last_update.setVisibility(View.GONE);
        }
    }

    private void hideAddButton() {
    }

    void updateEmptyView() {
        // The empty view is shown only when the adapter reports zero entities.
        if (adapter.getEntityItemCount() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    void showProgress() {
        empty.setVisibility(View.GONE);
        // Setting refreshing here shows the spinner even when the load was not started by a swipe.
        progress.setRefreshing(true);
    }

    void hideProgress() {
        // The empty view is updated first, then the spinner stops.
        updateEmptyView();
        progress.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the add action returns false, which lets Android keep offering the
        // event to other handlers.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_add_entity:
                mListener.onCreateNewEntityRequested(profile, entityCode);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever items are already in the menu, leaving only those from list_entity.
        menu.clear();
        inflater.inflate(R.menu.list_entity, menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time, not later at the first
        // tap.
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
        // Callbacks that would use mListener must not run after this point, since the host
        // reference is dropped.
        mListener = null;
    }

    void onDeleteEntityRequested(Profile profile, final Entity entity) {
        APIHelper.deleteEntityInBackground(entity,
                new APIHelper.TaskListener() {
                    @Override
                    public void onTaskDone(Object object) {
                        // The item is removed locally only after the server confirms the delete;
                        // on failure it stays in the list. The empty view and the footer date follow
                        // the items left.
                        adapter.removeItem(entity);
                        // updateLastModifiedText and updateEmptyView are called directly here
                        // because no progress toggle runs on the delete path.
                        updateLastModifiedText();
                        updateEmptyView();
                    }

                    @Override
                    public void onTaskFailed(String msg) {
                        // On failure the entity stays both on the server and in the list.
                        Helper.showToast(getContext(), msg);
                    }

                    @Override
                    public void onConnectionError() {
                        Helper.showConnectionError(getContext());
                    }
                });
    }

    /**
     * Implemented by the host activity: edit requests carry the chosen entity, create requests
     * carry the list's entity code.
     */
    public interface OnFragmentInteractionListener {
        void onEditEntityRequested(Profile profile, Entity entity);

        void onCreateNewEntityRequested(Profile profile, Entity.EntityCode entityCode);
    }
}
