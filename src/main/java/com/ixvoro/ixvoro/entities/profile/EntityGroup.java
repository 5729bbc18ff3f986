/*
 * Collects entities for one display group that has a title, a description and an image. Only
 * entities that report both active and visible are kept, and the group can report the latest
 * update time among them.
 */
package com.ixvoro.ixvoro.entities.profile;

import com.ixvoro.ixvoro.entities.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityGroup {
    public List<Entity> entities = new ArrayList<>();
    public String title;
    public String desc;
    public int image;

    public void addEntities(List<Entity> _entities) {
        for (Entity entity : _entities) {
            addEntity(entity);
        }
    }

    public void addEntity(Entity entity) {
        if (entity.isActive() && entity.isVisible())
            entities.add(entity);
    }

    public Date getUpdatedAt() {
        // Keeps the latest date seen, so update times 3, 7 and 5 yield 7. An empty group yields
        // null.
        Date updatedAt = null;
        for (Entity entity : entities) {
            if (updatedAt == null) {
                updatedAt = entity.getDateUpdated();
            } else if (updatedAt.before(entity.getDateUpdated())) {
                updatedAt = entity.getDateUpdated();
            }
        }
        return updatedAt;
    }
}
