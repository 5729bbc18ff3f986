/*
 * Base class for the profile edit fragments. The host activity must implement its listener to
 * receive their results. The class offers a delete action for entities that allow one and runs
 * that delete in the background. Subclasses supply the profile and entity through getProfile and
 * getEntity, which both the menu and the delete read. The listener is set on attach and cleared on
 * detach.
 */
package com.ixvoro.ixvoro.fragments.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.profile.Address;
import com.ixvoro.ixvoro.entities.profile.PersonalInfo;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.FileHandler;
import com.ixvoro.ixvoro.utils.Helper;
import com.ixvoro.ixvoro.utils.PermissionHandler;

import java.util.List;

public abstract class EditEntityFragment extends Fragment {

    /**
     * The host activity, set in onAttach; subclasses report their saves through it.
     */
    protected OnFragmentInteractionListener mListener;

    public EditEntityFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu. A null entity, as when creating, also
        // gets no delete item, since there is nothing yet to delete.
        menu.clear();
        // Addresses and personal info cannot be deleted, so they get no menu
        if (getEntity() != null && !(getEntity() instanceof Address) && !(getEntity() instanceof PersonalInfo))
            inflater.inflate(R.menu.edit_entity, menu);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns on the options menu for every subclass, whether or not its own onCreateView
        // already did.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Only the delete item is handled and reported as consumed; any other id returns false, so
        // other handlers can take it.
        switch(item.getItemId()) {
            case R.id.action_delete_entity:
                // The host must be an AppCompatActivity for this cast. The delete starts only from
                // the listener handed to Helper.getConfirmation.
                Helper.getConfirmation((AppCompatActivity) getActivity(),getString(R.string.question_delete_infor), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onDeleteEntityRequested(getProfile(), getEntity());
                    }
                });
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener interface fails here at attach rather than later at its
        // first callback.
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
        // The listener is dropped on detach; results that arrive once the fragment has left its
        // screen do not call it.
        mListener = null;
    }

    /**
     * Sends the delete through APIHelper and, on success while the fragment is still added, hands
     * the same profile and entity back to the host.
     */
    void onDeleteEntityRequested(Profile profile, Entity entity) {
        APIHelper.deleteEntityInBackground(entity, new APIHelper.TaskListener() {
            @Override
            public void onTaskDone(Object object) {
                // A fragment that has left its screen has no screen to leave.
                if (isAdded())
                    mListener.onEntityDeleted(profile, entity);
            }
            @Override
            public void onTaskFailed(String problem) {
                Helper.showToast(getContext(), problem);
            }
            @Override
            public void onConnectionError() {
                Helper.showConnectionError(getContext());
            }
        });
    }

    /**
     * Returns the entity being edited, or null in the subclasses shown when a new one is being
     * created.
     */
    abstract Entity getEntity();
    abstract Profile getProfile();

    /**
     * Callbacks the host activity provides; the save and delete paths in these fragments use the
     * first three.
     */
    public interface OnFragmentInteractionListener {
        void onEntityCreated(Profile profile, Entity entity);
        void onEntityUpdated(Profile profile, Entity entity);
        void onEntityDeleted(Profile profile, Entity entity);
        void requestImage(int width, double ratio, boolean square, boolean compress, FileHandler fileHandler);
        void requestDocument(double size, FileHandler fileHandler);
        void onPermissionRequested(List<String> requestedPermissions, PermissionHandler permissionHandler);
    }
}
