/*
 * Bundles personal info, addresses and entity groups. Only entityGroups starts non-null, as an
 * empty list that addEntityGroup appends to.
 */
package com.ixvoro.ixvoro.entities.profile;

import java.util.ArrayList;
import java.util.List;

public class PreviewProfile {

    public PersonalInfo personalInfo;
    public List<Address> addresses;

    public List<EntityGroup> entityGroups = new ArrayList<>();

    public void addEntityGroup(EntityGroup entityGroup){
        entityGroups.add(entityGroup);
    }

}
