/*
 * Base RecyclerView adapter that wraps a subclass's item list with an optional header view at
 * position 0 and an optional footer view at the end. Subclasses provide only getItems and
 * getItemViewHolder. This class chooses the view type, maps adapter positions to list indices, and
 * wraps header and footer views in a FrameLayout holder. It also reports list changes to the
 * RecyclerView with the header offset applied. All mutators work on the list that getItems
 * returns, so that list must be mutable and the same instance on every call.
 */
package com.ixvoro.ixvoro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvoro.ixvoro.entities.Entity;

import java.util.List;

public abstract class GenericAdapter extends RecyclerView.Adapter<GenericAdapter.BaseViewHolder> {

    public static final int ITEM_HEADER = -1;
    public static final int ITEM_FOOTER = -2;
    public static final int ITEM_ENTITY = 0;
    /**
     * Setting the header or footer sends no notify call, so the change shows only after the
     * RecyclerView is next refreshed.
     */
    private View headerView = null;
    private View footerView = null;

    public abstract List getItems();

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }


    @Override
    public GenericAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;
        switch (viewType) {
            case ITEM_FOOTER:
            case ITEM_HEADER:
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayout.setLayoutParams(layoutParams);

                holder = new HeaderFooterViewHolder(frameLayout);
                break;
            case ITEM_ENTITY:
            default:
                // Item rows are built by the subclass factory.
                holder = getItemViewHolder(parent, viewType);
                break;
        }

        return holder;

    }

    public abstract BaseViewHolder getItemViewHolder(ViewGroup parent, int viewType);


    @Override
    public void onBindViewHolder(GenericAdapter.BaseViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case ITEM_HEADER:
                holder.bind(headerView);
                break;
            case ITEM_FOOTER:
                holder.bind(footerView);
                break;
            default:
                // Example: with a header, position 1 binds item 0; without a header, position 1
                // binds item 1.
                int positionToCheck = position;
                if (headerView != null) {
                    --positionToCheck;
                }

                holder.bind(getItems().get(positionToCheck));
                break;
        }

    }

    @Override
    public int getItemCount() {
        int count = getItems().size();
        if (headerView != null) {
            ++count;
        }
        if (footerView != null) {
            ++count;
        }
        return count;
    }

    public int getObjectItemCount() {
        return getItems().size();
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header when one is set, the last position is the footer when one is
        // set, and every other position is an item.
        return (headerView != null && position == 0) ? ITEM_HEADER : (footerView != null && position == getItemCount() - 1) ? ITEM_FOOTER : ITEM_ENTITY;

    }

    public void removeItem(Entity item) {
        int index = getItems().indexOf(item);
        if (index >= 0) {
            getItems().remove(item);
            // The header takes adapter slot 0, so the adapter position is one past the list index.
            notifyItemRemoved(headerView != null ? index + 1 : index);
        }
    }

    public void replaceItems(List newItems) {
        getItems().clear();
        addItems(newItems);
    }

    /**
     * Overloads RecyclerView's notifyItemChanged(int), and the call below resolves to that int
     * version. It finds the stored element equal to item, swaps in the passed instance and
     * refreshes that one row; an item not in the list is ignored.
     */
    public void notifyItemChanged(Object item) {
        int index = getItems().indexOf(item);
        if (index >= 0) {
            getItems().set(index, item);
            notifyItemChanged(headerView != null ? index + 1 : index);
        }
    }

    public void addItem(Object item) {
        int index = getItems().size();
        getItems().add(item);
        // index is the old size, which is the new item's list index; a header shifts it by one,
        // which also places it just before any footer.
        notifyItemInserted(headerView != null ? index + 1 : index);
    }

    public void addItem(int index, Object item) {
        // An index past the end is clamped, so the item is appended; the whole list is refreshed
        // rather than a single inserted row.
        if (index > getItems().size()) {
            index = getItems().size();
        }
        getItems().add(index, item);
        notifyDataSetChanged();
    }

    public void addItems(List newItems) {
        getItems().addAll(newItems);
        notifyDataSetChanged();
    }


    class HeaderFooterViewHolder extends BaseViewHolder {

        FrameLayout base;

        public HeaderFooterViewHolder(View view) {
            super(view);
            base = (FrameLayout) itemView;
        }

        @Override
        public void bind(Object object) {

            View view = (View) object;
            base.removeAllViews();
            // The view may still sit in another holder's container, which has to give it up first.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            base.addView(view);
        }
    }


    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(Object object);

    }

}
