/*
 * Shows the options of a profile view as rows of text and an icon, and passes the tapped
 * ViewProfileFragment.MenuItem to an optional listener. GenericAdapter gets the holder factory and
 * the list from here. The holder's untyped bind casts the item and forwards it to the typed one.
 */
package com.ixvoro.ixvoro.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.fragments.ViewProfileFragment;

import java.util.List;

public class ProfileMenuListAdapter extends GenericAdapter
{
    private List                    list;
    private SelectionListener       mListener;

    public ProfileMenuListAdapter(List list, SelectionListener listener)
    {
        this.list = list;
        mListener = listener;
    }

    @Override
    public BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_profile_option, parent, false));
    }

    public interface SelectionListener
    {
        void onSelected(ViewProfileFragment.MenuItem menuItem);
    }

    @Override
    public List getItems()
    {
        return list;
    }

    class ItemViewHolder extends BaseViewHolder
    {
        View        baseView;
        TextView    text;
        ImageView   icon;

        public ItemViewHolder(View view)
        {
            super(view);
            baseView        = view;
            text            = (TextView) view.findViewById(R.id.text);
            icon            = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        public void bind(Object object)
        {
            // Every item in the list must be a MenuItem, or this cast fails when the row is bound.
            bind((ViewProfileFragment.MenuItem) object);
        }

        public void bind(final ViewProfileFragment.MenuItem item)
        {
            // The listener is set again on each bind so that a recycled row reports the item it
            // now shows; with no listener, taps do nothing.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                    {
                        mListener.onSelected(item);
                    }
                }
            });
            text.setText(item.text);
            // icon_id must be a drawable resource id; it is set on every bind so recycled rows
            // never keep an old icon.
            icon.setImageResource(item.icon_id);
        }
    }
}
