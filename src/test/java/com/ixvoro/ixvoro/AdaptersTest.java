/*
 * Checks adapter behaviour directly, without a screen. observe registers a data observer that
 * records each notification's kind and start position, and the tests compare those records, the
 * header view's parent and a preview row's click listener after rebinding. Adapters are built with
 * null listeners, and onCreateViewHolder and onBindViewHolder are called by hand on a raw adapter
 * reference to get around the generic holder type.
 */
package com.ixvoro.ixvoro;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvoro.ixvoro.adapters.EntityListAdapter;
import com.ixvoro.ixvoro.adapters.FieldListAdapter;
import com.ixvoro.ixvoro.adapters.GenericAdapter;
import com.ixvoro.ixvoro.adapters.ProfileListAdapter;
import com.ixvoro.ixvoro.entities.Field;
import com.ixvoro.ixvoro.entities.profile.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The list adapters' rules that the screens rest on: positions with a header, the header's one
 * view, and recycled preview rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /** Records the positions each notification names. */
    private static List<String> observe(RecyclerView.Adapter<?> adapter) {
        // Keeps only the kind and start position of each notification, not the item count, so the
        // lists show where each change lands.
        final List<String> seen = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                seen.add("changed " + positionStart);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                seen.add("inserted " + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                seen.add("removed " + positionStart);
            }
        });
        return seen;
    }

    /**
     * Profiles carry only an Id. The calls below pass new objects with the same Id, so the
     * adapters must match items without relying on object identity.
     */
    private static Profile profile(String id) {
        Profile profile = new Profile();
        profile.setId(id);
        return profile;
    }

    @Test
    public void positionsNotifiedCountTheHeader() {
        TextView header = new TextView(RuntimeEnvironment.getApplication());
        ProfileListAdapter profiles = new ProfileListAdapter(new ArrayList<>(Arrays.asList(profile("1"))), null);
        profiles.setHeaderView(header);
        List<String> seen = observe(profiles);
        profiles.addItem(profile("2"));
        profiles.notifyItemChanged((Object) profile("1"));
        profiles.removeItem(profile("2"));
        // With the header at position 0, items start at 1. Profile 1 sits at 1, and profile 2,
        // appended second, is inserted and later removed at 2.
        assertEquals(Arrays.asList("inserted 2", "changed 1", "removed 2"), seen);

        EntityListAdapter entities = new EntityListAdapter(new ArrayList<>(Arrays.asList(profile("1"), profile("2"))), null);
        entities.setHeaderView(header);
        seen = observe(entities);
        entities.removeItem(profile("2"));
        // EntityListAdapter counts the header too: the second of two items is removed at position
        // 2, not 1.
        assertEquals(Arrays.asList("removed 2"), seen);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theHeaderMovesToTheHolderThatBindsItLast() {
        TextView header = new TextView(RuntimeEnvironment.getApplication());
        ProfileListAdapter profiles = new ProfileListAdapter(new ArrayList<>(), null);
        profiles.setHeaderView(header);
        RecyclerView.Adapter adapter = profiles;
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Two header holders are both bound at position 0. A view has only one parent, so the
        // single header view must end up in the holder bound last.
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(parent, GenericAdapter.ITEM_HEADER);
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(parent, GenericAdapter.ITEM_HEADER);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 0);
        assertSame(second.itemView, header.getParent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledPreviewRowWithNoFileOpensNothing() {
        FieldListAdapter fieldList = new FieldListAdapter(new ArrayList<Field>(), null, null);
        RecyclerView.Adapter adapter = fieldList;
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // For each type the same holder is bound twice, first with a file URL and then with none,
        // as RecyclerView reuses rows. The second bind must drop the listener the first one set.
        for (int type : new int[]{Field.Field_Image, Field.Field_Document}) {
            fieldList.replaceItems(Arrays.asList(new Field("Scan", "https://files.example/scan.pdf", "Scan", "scan.pdf", type)));
            adapter.onBindViewHolder(holder, 0);
            assertTrue(holder.itemView.findViewById(R.id.img).hasOnClickListeners());
            fieldList.replaceItems(Arrays.asList(new Field("Scan", null, "Scan", null, type)));
            adapter.onBindViewHolder(holder, 0);
            assertFalse(holder.itemView.findViewById(R.id.img).hasOnClickListeners());
        }
    }
}
