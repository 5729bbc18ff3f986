/*
 * Lists entity groups with an optional header and footer view around them. Each group row shows an
 * icon, a title, a last-update time and a nested list of that group's entities. The header and
 * footer take positions before and after the groups, so getItemCount, getItemViewType and
 * onBindViewHolder must agree on the same offset. Each group row owns a PreviewEntityListAdapter
 * that is refilled on bind, and the FragmentManager passed in here is handed down to it. Header
 * and footer views are moved on bind into a FrameLayout created per holder.
 */
package com.ixvoro.ixvoro.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.profile.EntityGroup;
import com.ixvoro.ixvoro.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class PreviewEntityGroupListAdapter extends RecyclerView.Adapter<PreviewEntityGroupListAdapter.BaseViewHolder>
{
    /**
     * View types: the negative values mark the header and footer, and any other type is created
     * and bound as a group row.
     */
    private static final int ITEM_HEADER    = -1;
    private static final int ITEM_ENTITY    = 0;
    private static final int ITEM_FOOTER    = -2;

    /**
     * The caller's own list; replaceItems and addItems clear it and append to it in place, so the
     * caller sees those changes.
     */
    private List<EntityGroup>       list;
    private View                    headerView = null;
    private View                    footerView = null;
    private FragmentManager         fragmentManager;

    public PreviewEntityGroupListAdapter(List<EntityGroup> list, FragmentManager fragmentManager)
    {
        this.list = list;
        this.fragmentManager = fragmentManager;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Setting the header or footer does not notify the RecyclerView; the new layout appears only
     * after the adapter is next refreshed, for example by replaceItems or addItems.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    class ItemViewHolder extends BaseViewHolder
    {
        View        baseView;
        ImageView   icon;
        TextView    txt_title, txt_update_time;

        RecyclerView    recyclerView;
        PreviewEntityListAdapter adapter;

        View empty;

        public ItemViewHolder(View view)
        {
            super(view);
            baseView                = view;
            icon            = (ImageView) view.findViewById(R.id.icon);
            txt_title           = (TextView) view.findViewById(R.id.txt_title);
            txt_update_time           = (TextView) view.findViewById(R.id.txt_update_time);

            empty       = view.findViewById(R.id.empty);
            recyclerView    = (RecyclerView) view.findViewById(R.id.recyclerView);

            // One nested adapter per holder, created with an empty list and reused; bind only
            // swaps its items.
            adapter         = new PreviewEntityListAdapter(new ArrayList(), fragmentManager);
            recyclerView.setAdapter(adapter);
        }

        @Override
        public void bind(Object object)
        {
            EntityGroup entityGroup = (EntityGroup) object;

            // An image of 0 means no icon; the previous icon of a recycled row is then cleared.
            if(entityGroup.image != 0)
                icon.setImageResource(entityGroup.image);
            else
                icon.setImageDrawable(null);


            txt_title.setText(entityGroup.title);


            String udpatedDate  = Helper.formatDateForUser(entityGroup.getUpdatedAt());
            // The line is hidden when formatDateForUser yields nothing Helper.isValid accepts, so
            // a recycled row drops an earlier date.
            if(Helper.isValid(udpatedDate))
            {
                txt_update_time.setText("Last updated " + udpatedDate);
                txt_update_time.setVisibility(View.VISIBLE);
            }
            else
                txt_update_time.setVisibility(View.GONE);

            // With no entities the nested list is hidden but keeps the previous group's rows,
            // since replaceItems is skipped.
            if(entityGroup.entities.isEmpty())
            {
                empty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else
            {
                empty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.replaceItems(entityGroup.entities);
            }
        }
    }

    class HeaderFooterViewHolder extends BaseViewHolder
    {
        FrameLayout base;

        public HeaderFooterViewHolder(View view)
        {
            super(view);
            // The holder is only ever built around the FrameLayout made in onCreateViewHolder, so
            // this cast holds.
            base = (FrameLayout) itemView;
        }

        @Override
        public void bind(Object object)
        {
            View view = (View) object;
            // Clearing first drops whichever view this container held when it was last bound.
            base.removeAllViews();
            // The view may still sit in another holder's container, which has to give it up first.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            base.addView(view);
        }
    }

    abstract class BaseViewHolder extends RecyclerView.ViewHolder
    {
        public BaseViewHolder(View itemView)
        {
            super(itemView);
        }

        public abstract void bind(Object object);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseViewHolder holder;
        switch (viewType)
        {
            case ITEM_FOOTER:
            case ITEM_HEADER:
                // The header and footer share one wrapper type, full width and as tall as its
                // content; bind decides which view goes inside.
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(layoutParams);
                holder = new HeaderFooterViewHolder(frameLayout);
                break;
            default:
                holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entity_group, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position)
    {
        switch (getItemViewType(position))
        {
            case ITEM_HEADER:
                holder.bind(headerView);
                break;
            case ITEM_FOOTER:
                holder.bind(footerView);
                break;
            default:
                // Groups start after the header, so one is subtracted when a header exists; with a
                // header, position 3 reads list index 2.
                int positionToCheck = position;
                if (headerView != null)
                    positionToCheck--;

                holder.bind(list.get(positionToCheck));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The header and footer each add one position; three groups with both give five positions.
        int count = list.size();
        if (headerView != null)
            count++;
        if (footerView != null)
            count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so with an empty list and both views set, position 0 is the
        // header and position 1 the footer.
        if (headerView != null && position == 0)
            return ITEM_HEADER;

        if (footerView != null && position == getItemCount() - 1)
            return ITEM_FOOTER;

        return ITEM_ENTITY;
    }

    /**
     * Clears and refills the list in place, then a single notifyDataSetChanged in addItems redraws
     * every row.
     */
    public void replaceItems(List<EntityGroup> allEntityGroups)
    {
        list.clear();
        addItems(allEntityGroups);
    }

    public void addItems(List<EntityGroup> allEntityGroups)
    {
        list.addAll(allEntityGroups);
        notifyDataSetChanged();
    }
}
