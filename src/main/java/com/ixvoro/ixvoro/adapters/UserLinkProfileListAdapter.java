/*
 * Lists profiles for linking; each row shows two fields and a picture and reports a tapped profile
 * to the listener. When the panic-dialog flag is set, each row also reveals a nested list of that
 * profile's emergency contacts. That list uses an InternalEmergencyContactListAdapter with no
 * listener. The flag is plain state read during bind, so it has to be set before rows are bound or
 * be followed by a refresh.
 */
package com.ixvoro.ixvoro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.profile.PanicProfile;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserLinkProfileListAdapter extends GenericAdapter
{
    private List                    list;
    private SelectionListener mListener;
    /**
     * Defaults to false, so rows hide the panic section unless setDialogTypePanicProfile(true) is
     * called.
     */
    private boolean isDialogTypePanicProfile = false;

    public UserLinkProfileListAdapter(List list, SelectionListener listener)
    {
        this.list = list;
        mListener = listener;
    }

    @Override
    public BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_user, parent, false));
    }

    public interface SelectionListener
    {
        void onSelected(Profile profile);

    }

    @Override
    public List getItems()
    {
        return list;
    }

    class ItemViewHolder extends BaseViewHolder
    {
        View                    baseView;
        TextView                name;
        TextView                address;
        ImageView               img;

        View section_panic;
        RecyclerView            recyclerView;
        View                    empty;

        InternalEmergencyContactListAdapter adapter;

        public ItemViewHolder(View view)
        {
            super(view);
            baseView            = view;

            name            = (TextView) view.findViewById(R.id.name);
            address         = (TextView) view.findViewById(R.id.address);
            img             = (ImageView) view.findViewById(R.id.img);

            section_panic   = view.findViewById(R.id.section_panic);
            recyclerView    = (RecyclerView) view.findViewById(R.id.recyclerView);
            empty           = view.findViewById(R.id.empty);

            // With a null listener, the nested adapter ignores taps on contact rows; one nested
            // adapter per holder is reused across binds.
            adapter         = new InternalEmergencyContactListAdapter(new ArrayList(), null);
            recyclerView.setAdapter(adapter);
        }

        public void bind(Object object)
        {
            final Profile profile = (Profile) object;
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                    {
                        mListener.onSelected(profile);
                    }
                }
            });
            // Both fields and their values must be non-null, since toString is called on them
            // directly.
            name.setText(profile.getPrimaryField().value.toString());
            address.setText(profile.getSecondaryField().value.toString());


            // Picture order: the stored URL via FileUploadHelper, then a resource id other than
            // -99, and otherwise the dp_dummy drawable, which also shows while the first two load.
            String dpUrl = profile.getProfilePic();
            if(Helper.isValid(dpUrl))
                Picasso.with(baseView.getContext()).load(FileUploadHelper.getImagePathToDisplay(dpUrl)).placeholder(R.drawable.dp_dummy).into(img);
            else
            if(profile.getProfilePicRes() != -99)
                Picasso.with(baseView.getContext()).load(profile.getProfilePicRes()).placeholder(R.drawable.dp_dummy).into(img);
            else
                Picasso.with(baseView.getContext()).load(R.drawable.dp_dummy).into(img);

            // With the flag on, every bound item must be a PanicProfile, since it is cast without
            // a check.
            if(isDialogTypePanicProfile)
            {
                //Show Panic contacts also
                PanicProfile panicProfile = (PanicProfile) object;
                section_panic.setVisibility(View.VISIBLE);
                // Contacts are replaced before the empty check; with none, the empty view shows
                // inside the visible section.
                adapter.replaceItems(panicProfile.getEmergencyContacts());


                if(panicProfile.getEmergencyContacts().isEmpty())
                {
                    empty.setVisibility(View.VISIBLE);
                }
                else
                {
                    empty.setVisibility(View.GONE);
                }
            }
            else
            {
                section_panic.setVisibility(View.GONE);
            }
        }
    }


    public boolean isDialogTypePanicProfile() {
        return isDialogTypePanicProfile;
    }

    /**
     * Does not notify the adapter, so rows already bound keep their old panic section until they
     * are rebound.
     */
    public void setDialogTypePanicProfile(boolean dialogTypePanicProfile) {
        isDialogTypePanicProfile = dialogTypePanicProfile;
    }
}
