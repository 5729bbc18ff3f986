/*
 * Callback reporting a chosen Entity, or that the selection is empty.
 */
package com.ixvoro.ixvoro.utils;

import com.ixvoro.ixvoro.entities.Entity;

public interface EntitySelectionListener {
    void onEntitySelected(Entity entity);

    void onNothingSelected();
}
