/*
 * Shows each entity as a row holding a nested FieldListAdapter filled from Entity.getAllFields.
 * The FragmentManager from the constructor is passed on to every nested field adapter.
 * replaceItems and addItems change the caller's list in place before a full refresh.
 */
package com.ixvoro.ixvoro.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvoro.ixvoro.R;
import com.ixvoro.ixvoro.entities.Entity;

import java.util.ArrayList;
import java.util.List;

public class PreviewEntityListAdapter extends RecyclerView.Adapter<PreviewEntityListAdapter.ItemViewHolder>
{
    private List<Entity>            list;
    /**
     * Package-visible and read by ItemViewHolder when it builds its field adapter, so it must be
     * set before any holder is created.
     */
    FragmentManager fragmentManager;

    public PreviewEntityListAdapter(List<Entity> list, FragmentManager fragmentManager)
    {
        this.list = list;
        this.fragmentManager = fragmentManager;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        View        baseView;
        FieldListAdapter adapter;


        public ItemViewHolder(View view)
        {
            super(view);
            baseView                = view;


            RecyclerView    recyclerView    = (RecyclerView) view.findViewById(R.id.recyclerView);

            // Each holder keeps one field adapter for its whole life; bind only replaces its
            // contents.
            adapter         = new FieldListAdapter(new ArrayList(), fragmentManager, null);
            recyclerView.setAdapter(adapter);
        }

        public void bind(Entity entity)
        {
            // Fields are fetched from the entity with this row's context on every bind, so a
            // recycled holder shows only the new entity's fields.
            adapter.replaceItems(entity.getAllFields(baseView.getContext()));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_entity, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position)
    {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    public void replaceItems(List<Entity> allEntities)
    {
        list.clear();
        addItems(allEntities);
    }

    public void addItems(List<Entity> allEntities)
    {
        list.addAll(allEntities);
        notifyDataSetChanged();
    }


}
