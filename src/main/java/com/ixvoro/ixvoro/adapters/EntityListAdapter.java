/*
 * Lists Entity items in a RecyclerView, with an optional header view in front of them and an
 * optional footer view after them. When a header is set, adapter positions map to list indices by
 * subtracting one. getItemViewType, onCreateViewHolder and onBindViewHolder agree on three view
 * types: header and footer views go into a wrapping FrameLayout, and items get an inflated entity
 * row. Row taps and the edit and delete buttons pass the entity to the SelectionListener. The list
 * is held by reference and changed in place by removeItem, replaceItems and addItems.
 */
package com.ixvoro.ixvoro.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;

import java.util.Date;
import java.util.List;

public class EntityListAdapter extends RecyclerView.Adapter<EntityListAdapter.BaseViewHolder> {


    public interface SelectionListener {
        void onSelected(Entity entity);

        void onEditRequested(Entity entity);

        void onDeleteRequested(Entity entity);
    }

    /**
     * Caller's list, read and mutated directly; each element is cast to Entity when bound.
     */
    private List list;
    private SelectionListener mListener;


    public EntityListAdapter(List list, SelectionListener listener) {
        this.list = list;
        mListener = listener;
    }

    /**
     * Setting the header or footer sends no notify call, so the change shows only after a later
     * notify call on this adapter.
     */
    private View headerView = null;
    private View footerView = null;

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

    /**
     * Negative codes keep the header and footer apart from item rows, which all use 0.
     */
    private static final int ITEM_HEADER = -1;
    private static final int ITEM_FOOTER = -2;
    private static final int ITEM_ENTITY = 0;

    @Override
    public EntityListAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder;
        // Header and footer share one holder type: an empty full-width FrameLayout that receives
        // the real view at bind time.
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
                holder = new EntityViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_simple_entity, parent, false));
                break;
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(EntityListAdapter.BaseViewHolder holder, int position) {

        switch (getItemViewType(position)) {
            case ITEM_HEADER:
                holder.bind(headerView);
                break;
            case ITEM_FOOTER:
                holder.bind(footerView);
                break;
            default:
                // Example: with a header and three items, positions 1 to 3 bind list indices 0 to
                // 2.
                int positionToCheck = position;
                if (headerView != null) {
                    --positionToCheck;
                }

                holder.bind(list.get(positionToCheck));
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The list size plus one slot each for the header and the footer; a header, a footer and 3
        // items give 5.
        int count = list.size();
        if (headerView != null) {
            ++count;
        }
        if (footerView != null) {
            ++count;
        }
        return count;
    }

    public int getEntityItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The header takes position 0 and the footer takes the last position. With 5 slots,
        // position 0 is the header, 4 is the footer, and 1 to 3 are items. With a header, a footer
        // and an empty list, the count is 2: header, then footer.
        return (headerView != null && position == 0) ? ITEM_HEADER : (footerView != null && position == getItemCount() - 1) ? ITEM_FOOTER : ITEM_ENTITY;

    }

    public void removeItem(Entity item) {
        int index = list.indexOf(item);
        if (index >= 0) {
            // The index is read before removal because the notify call needs the old position. The
            // header takes adapter slot 0, so the adapter position is one past the list index.
            list.remove(item);
            notifyItemRemoved(headerView != null ? index + 1 : index);
        }
    }

    public void replaceItems(List newItems) {
        // The clear and the add share the single notifyDataSetChanged that addItems makes.
        list.clear();
        addItems(newItems);
    }

    public void addItems(List newItems) {
        list.addAll(newItems);
        notifyDataSetChanged();
    }


    class EntityViewHolder extends BaseViewHolder {

        private View baseView;
        private TextView txt_primary_hint;
        private TextView txt_primary_value;
        private TextView txt_seconday_hint;
        private TextView txt_seconday_value;
        private View btn_edit;
        private View btn_delete;

        public EntityViewHolder(View view) {
            super(view);
            baseView = view;
            txt_primary_hint = (TextView) view.findViewById(R.id.txt_primary_hint);
            txt_primary_value = (TextView) view.findViewById(R.id.txt_primary_value);

            txt_seconday_hint = (TextView) view.findViewById(R.id.txt_seconday_hint);
            txt_seconday_value = (TextView) view.findViewById(R.id.txt_seconday_value);


            btn_edit = view.findViewById(R.id.btn_edit);
            btn_delete = view.findViewById(R.id.btn_delete);


        }

        @Override
        public void bind(Object object) {

            // The primary field and its value are dereferenced, so both must be non-null. The
            // secondary hint and value are each hidden on their own when null.
            final Entity entity = (Entity) object;
            txt_primary_hint.setText(entity.getPrimaryField().hint);
            txt_primary_value.setText(entity.getPrimaryField().value.toString());

            if (entity.getSecondaryField().hint != null) {
                txt_seconday_hint.setText(entity.getSecondaryField().hint);
                txt_seconday_hint.setVisibility(View.VISIBLE);
            } else {
                txt_seconday_hint.setVisibility(View.GONE);
            }

            if (entity.getSecondaryField().value != null) {
                txt_seconday_value.setText(entity.getSecondaryField().value.toString());
                txt_seconday_value.setVisibility(View.VISIBLE);
            } else {
                txt_seconday_value.setVisibility(View.GONE);
            }

            // The three listeners are replaced on each bind so recycled rows act on their current
            // entity. They call mListener without a null check, so the adapter needs a non-null
            // SelectionListener.
            baseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onSelected(entity);
                }
            });

            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onEditRequested(entity);
                }
            });

            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onDeleteRequested(entity);

                }
            });
        }


    }

    class HeaderFooterViewHolder extends BaseViewHolder {

        FrameLayout base;

        public HeaderFooterViewHolder(View view) {
            super(view);
            // itemView is the FrameLayout built in onCreateViewHolder.
            base = (FrameLayout) itemView;
        }

        @Override
        public void bind(Object object) {

            View view = (View) object;
            // Drops whatever header or footer this container held from a previous bind.
            base.removeAllViews();
            // The view may still sit in another holder's container, which has to give it up first.
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            base.addView(view);
        }
    }

    /**
     * Returns the latest non-null getDateUpdated among the items, or null when the list is empty
     * or no item has a date. An element whose cast or date lookup throws is skipped.
     */
    public Date getLastModifiedDate() {
        Date lastModifiedDate = null;
        for (Object object : list) {
            try {
                Date modifiedDate = ((Entity) object).getDateUpdated();
                if (modifiedDate != null) {
                    if (lastModifiedDate == null) {
                        lastModifiedDate = modifiedDate;
                    } else if (modifiedDate.after(lastModifiedDate)) {
                        lastModifiedDate = modifiedDate;
                    }
                }
            } catch (Exception ex) {
            }
        }
        return lastModifiedDate;
    }


    /**
     * Common parent, so one adapter type can hold both entity holders and header/footer holders,
     * each binding from an Object.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }

        public abstract void bind(Object object);

    }

}
