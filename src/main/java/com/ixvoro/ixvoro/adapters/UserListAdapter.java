/*
 * Builds each row of a user list and lets the viewer link one of the supplied profiles to that
 * user. getView fills in the name and email. setDefaultProfile then decides whether the row shows
 * the linked profile's picture or the underlined assign prompt, using getProfileById to scan the
 * shared profiles list. Tapping the link section opens SelectProfileFragment, and choosing a
 * profile sends a background link request through APIHelper. The shared progress_users view stays
 * visible until the request succeeds, fails or cannot connect, and on success the chosen id is
 * written onto the User and the row's profile views are refreshed.
 */
package com.ixvoro.ixvoro.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.AppUser;
import com.ixvoro.ixvoro.entities.Entity;
import com.ixvoro.ixvoro.entities.User;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.fragments.SelectProfileFragment;
import com.ixvoro.ixvoro.utils.APIHelper;
import com.ixvoro.ixvoro.utils.EntitySelectionListener;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * {@link ArrayAdapter} listing users and letting a profile be linked to each of them
 */

public class UserListAdapter extends ArrayAdapter<User> {

    /**
     * Same list handed to the ArrayAdapter superclass, so positions used here match the adapter's
     * own positions.
     */
    List<User> users;
    /**
     * Profiles searched by getProfileById; a user whose linked id is not in this list shows the
     * assign prompt instead of a picture.
     */
    List<Profile> profiles;
    /**
     * One progress view shared by all rows: it is shown when any link request starts and hidden by
     * whichever callback returns.
     */
    View progress_users;
    Context context;
    FragmentManager fragmentManager;

    public UserListAdapter(Context context, FragmentManager fragmentManager, List<User> users, List<Profile> profiles, View progress_users) {
        // ArrayAdapter inflates item_user and writes each User's toString into txt_name; getView
        // then overwrites that text with the full name.
        super(context, R.layout.item_user, R.id.txt_name, users);
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.users = users;
        this.profiles = profiles;
        this.progress_users = progress_users;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses convertView when one is given, so every view state below must be set on each call
        // rather than assumed fresh.
        View v = super.getView(position, convertView, parent);

        TextView txtName = (TextView) v.findViewById(R.id.txt_name);
        TextView txtEmail = (TextView) v.findViewById(R.id.txt_email);
        final TextView txt_assign_profile = (TextView) v.findViewById(R.id.txt_assign_profile);
        final ImageView img_faltu = (ImageView) v.findViewById(R.id.img_faltu);
        final ImageView img_linked_profile = (ImageView) v.findViewById(R.id.img_linked_profile);
        View section_link = v.findViewById(R.id.section_link);

        // OR-ing in the underline flag keeps the existing paint flags and changes nothing when a
        // recycled row already has it.
        txt_assign_profile.setPaintFlags(txt_assign_profile.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final User user = users.get(position);

        txtName.setText(user.getFullName());
        txtEmail.setText(user.getEmail());
        setDefaultProfile(img_linked_profile, user, txt_assign_profile, img_faltu);

        section_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogFragment selectProfileDialog = SelectProfileFragment.newInstance(new EntitySelectionListener() {
                    @Override
                    public void onEntitySelected(Entity entity) {
                        final Profile profile = (Profile) entity;
                        // A selection whose id is "-111" is ignored: no request is sent and the
                        // progress view stays hidden.
                        if (!profile.getId().equals("-111")) {

                            progress_users.setVisibility(View.VISIBLE);
                            // The request carries the signed-in user's id and token from AppUser
                            // plus the row user's child id and id; the callbacks run later and act
                            // on the views captured from this row.
                            APIHelper.linkProfileWithUserInBackground(AppUser.getCurrentUser().getId(), user.getChildUserId(), AppUser.getCurrentUser().getAppToken(), profile.getId(), user.getId(), new APIHelper.TaskListener() {
                                @Override
                                public void onTaskDone(Object response) {
                                    Helper.showToast(getContext(), getContext().getString(R.string.msg_profile_linking_done, user.getFullName()));

                                    // Stores the chosen id on the User object before
                                    // setDefaultProfile runs again, so the refresh and any later
                                    // getView read the updated user.
                                    user.setUserProfileId(profile.getId());
                                    setDefaultProfile(img_linked_profile, user, txt_assign_profile, img_faltu);
                                    progress_users.setVisibility(View.GONE);

                                }

                                @Override
                                public void onTaskFailed(String errorMsg) {
                                    Helper.showToast(getContext(), errorMsg);
                                    progress_users.setVisibility(View.GONE);
                                }

                                @Override
                                public void onConnectionError() {
                                    Helper.showConnectionError(getContext());
                                    progress_users.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                    @Override
                    public void onNothingSelected() {

                    }
                });
                // The tag passed to show is the localized prompt string.
                selectProfileDialog.show(fragmentManager, context.getString(R.string.prompt_profile_link_spinner));

            }
        });
        return v;
    }


    /**
     * Switches between two exclusive states. With a matching profile, both images show, the prompt
     * hides and Picasso loads the picture, using dp_dummy as placeholder and on error. Without
     * one, both images hide and the prompt shows.
     */
    private void setDefaultProfile(ImageView selected_profile_image, User user, TextView txtAsssignProfile, ImageView img_faltu) {

        Profile selected_profile = getProfileById(user.getLinkedProfileId());
        if (selected_profile != null) {
            selected_profile_image.setVisibility(View.VISIBLE);
            img_faltu.setVisibility(View.VISIBLE);
            txtAsssignProfile.setVisibility(View.GONE);

            Picasso.with(context)
                    .load(FileUploadHelper.getImagePathToDisplay(selected_profile.getProfilePic()))
                    .placeholder(R.drawable.dp_dummy)
                    .error(R.drawable.dp_dummy)
                    .into(selected_profile_image);
        } else {
            selected_profile_image.setVisibility(View.GONE);
            img_faltu.setVisibility(View.GONE);
            txtAsssignProfile.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Linear scan returning the first profile whose id equals _id, or null when none matches,
     * including when _id is null.
     */
    private Profile getProfileById(String _id) {
        for (Profile profile : profiles) {
            if (profile.getId().equals(_id)) {
                return profile;
            }
        }
        return null;
    }

}
