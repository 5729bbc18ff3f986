/*
 * Lists profiles as swipeable rows showing two fields and a picture, with a swipe menu offering
 * edit, delete and scan. Every tap is passed to the SelectionListener together with the bound
 * profile, and the menu buttons close the swipe menu first. The picture source is chosen in a
 * fixed order. Rows alternate between two background colours according to their index in the
 * backing list.
 */
package com.ixvoro.ixvoro.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.profile.Profile;
import com.ixvoro.ixvoro.utils.FileUploadHelper;
import com.ixvoro.ixvoro.utils.Helper;
import com.squareup.picasso.Picasso;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.List;

public class ProfileListAdapter extends GenericAdapter
{
    /**
     * Backing list, stored by reference and returned from getItems, so the indexOf in bind looks
     * up the same items the adapter shows.
     */
    private List                    list;
    private SelectionListener       mListener;


    /**
     * A compile-time constant, so the alternate colouring in bind is never skipped as the code
     * stands.
     */
    private static final boolean    useAlternateColor = true;
    public static final int         colorEvenRow;
    public static final int         colorOddRow;
    /**
     * The colours are parsed once when the class loads and are shared by all instances.
     */
    static
    {
        colorEvenRow    = Color.parseColor("#ffffff");
        colorOddRow     = Color.parseColor("#f6f6f6");
    }

    public ProfileListAdapter(List list, SelectionListener listener)
    {
        this.list = list;
        mListener = listener;
    }

    @Override
    public BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile, parent, false));
    }

    /**
     * The three menu callbacks come from the swipe buttons, and onSelected comes from a tap on the
     * whole row.
     */
    public interface SelectionListener
    {
        void onSelected(Profile profile);
        void onEditRequested(Profile profile);
        void onDeleteRequested(Profile profile);
        void onScanRequested(Profile profile);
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

        View                    btn_edit,
                                btn_delete,
                                btn_scan;

        SwipeHorizontalMenuLayout sml;

        View smContentView;

        public ItemViewHolder(View view)
        {
            super(view);
            baseView            = view;
            smContentView       = view.findViewById(R.id.smContentView);

            name            = (TextView) view.findViewById(R.id.name);
            address         = (TextView) view.findViewById(R.id.address);
            img             = (ImageView) view.findViewById(R.id.img);

            btn_edit        = view.findViewById(R.id.btn_edit);
            btn_delete      = view.findViewById(R.id.btn_delete);
            btn_scan        = view.findViewById(R.id.btn_scan);

            // Swipe container whose menu each button closes before it reports.
            sml             = (SwipeHorizontalMenuLayout) view.findViewById(R.id.sml);
        }

        public void bind(Object object)
        {
            final Profile profile = (Profile) object;
            // Listeners are reattached on each bind so that, when the holder is recycled, the
            // closures capture this row's current profile.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                    {
                        mListener.onSelected(profile);
                    }
                }
            });
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is closed first, and it closes even when no listener is set.
                    sml.smoothCloseMenu();
                    if (mListener != null)
                    {
                        mListener.onEditRequested(profile);
                    }
                }
            });
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sml.smoothCloseMenu();
                    if (mListener != null)
                    {
                        mListener.onDeleteRequested(profile);
                    }
                }
            });
            btn_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sml.smoothCloseMenu();
                    if (mListener != null)
                    {
                        mListener.onScanRequested(profile);
                    }
                }
            });

            // Requires both fields and their values to be non-null, since toString is called on
            // them directly.
            name.setText(profile.getPrimaryField().value.toString());
            address.setText(profile.getSecondaryField().value.toString());


            // Picture order: a temporary image file wins, then the stored URL path from
            // FileUploadHelper, then a resource id other than -99, and otherwise the dp_dummy
            // drawable; the first three also show dp_dummy while loading.
            String dpUrl = profile.getProfilePic();
            if(profile.getTempImageFile() != null)
                Picasso.with(baseView.getContext()).load(profile.getTempImageFile()).placeholder(R.drawable.dp_dummy).into(img);
            else
            if(Helper.isValid(dpUrl))
                Picasso.with(baseView.getContext()).load(FileUploadHelper.getImagePathToDisplay(dpUrl)).placeholder(R.drawable.dp_dummy).into(img);
            else
            if(profile.getProfilePicRes() != -99)
                Picasso.with(baseView.getContext()).load(profile.getProfilePicRes()).placeholder(R.drawable.dp_dummy).into(img);
            else
                Picasso.with(baseView.getContext()).load(R.drawable.dp_dummy).into(img);


            if(useAlternateColor)
            {

                // Parity comes from the item's place in the backing list, not the holder's
                // position: index 0 gets colorEvenRow, index 1 gets colorOddRow, and index 2 gets
                // colorEvenRow again.
                if(list.indexOf(object) % 2 == 0)
                    smContentView.setBackgroundColor(colorEvenRow);
                else
                    smContentView.setBackgroundColor(colorOddRow);

            }
        }
    }
}
