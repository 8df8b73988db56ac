package com.zensavo.gsmodappliance.data.model.appliance;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An appliance of the catalogue, as the cloud sends it and as the module keeps it.
 */
public class Appliance extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;
    /**
     * Kept as the name of an {@link ApplianceConnectionType}, since Realm stores no enum.
     */
    private String connectionType;
    private RealmList<String> domains;
    private ApplianceFamily applianceFamily;
    private ApplianceGroup applianceGroup;
    private RealmList<ApplianceClassification> classifications;
    private RealmList<ApplianceMedias> medias;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * NONE when the catalogue gives no connection type.
     */
    public ApplianceConnectionType getConnectionType() {
        if (connectionType == null) {
            return ApplianceConnectionType.NONE;
        }
        try {
            return ApplianceConnectionType.valueOf(connectionType);
        } catch (IllegalArgumentException e) {
            return ApplianceConnectionType.NONE;
        }
    }

    /**
     * The first of the domains the appliance belongs to, or null when it has none.
     */
    public String getFirstDomain() {
        return domains == null || domains.isEmpty() ? null : domains.get(0);
    }

    public ApplianceFamily getApplianceFamily() {
        return applianceFamily;
    }

    public ApplianceGroup getApplianceGroup() {
        return applianceGroup;
    }

    public RealmList<ApplianceClassification> getClassifications() {
        return classifications;
    }

    public RealmList<ApplianceMedias> getMedias() {
        return medias;
    }
}
