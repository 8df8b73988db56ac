/*
 * Converts an Appliance from the appliance module into a legacy Device. It copies the name and the
 * group's name and id, maps the appliance id onto a numeric device type, collects the
 * classification ids, and builds a thumbnail URL from the first media entry. A single lazily
 * created instance is shared through getInstance.
 */
package com.zensavo.bodypartner.onboarding.mappers;

import com.zensavo.bodypartner.legacy.databases.tables.Device;
import com.zensavo.gsmodappliance.data.model.appliance.Appliance;
import com.zensavo.gsmodappliance.data.model.appliance.ApplianceClassification;

import java.util.ArrayList;
import java.util.List;

public class ApplianceDeviceMapper {

    private static ApplianceDeviceMapper instance;

    public static ApplianceDeviceMapper getInstance() {
        if (instance == null) {
            instance = new ApplianceDeviceMapper();
        }
        return instance;
    }

    public Device toDevice(Appliance appliance) {
        Device device = new Device();
        device.setName(appliance.getName());
        device.setGroupName(appliance.getApplianceGroup().getName());
        device.setApplianceGroupId(appliance.getApplianceGroup().getId());

        // Only four appliance ids have a type; for example APPLIANCE_1003 gives 0, and any id not
        // listed gives -1.
        switch (appliance.getId()) {
            case "APPLIANCE_1002":
                device.setType(1);
                break;
            case "APPLIANCE_1003":
                device.setType(0);
                break;
            case "APPLIANCE_1076":
                device.setType(3);
                break;
            case "APPLIANCE_1077":
                device.setType(2);
                break;
            default:
                device.setType(-1);
        }

        /* Copy the classification ids of the appliance to the device. */
        List<ApplianceClassification> applianceClassifications = appliance.getClassifications();
        List<String> classificationIds = new ArrayList<>();
        for (ApplianceClassification applianceClassification: applianceClassifications) {
            classificationIds.add(applianceClassification.getId());
        }
        device.setClassifications(classificationIds);

        // A missing media list, an empty one or a null first entry all give an empty URL, which
        // the view holders treat as having no thumbnail.
        if (appliance.getMedias() == null || appliance.getMedias().isEmpty() || appliance.getMedias().get(0) == null) {
            device.setApplianceThumbnailUrl("");
        } else {
            String thumbnailUrl = appliance.getMedias().get(0).getThumbs();
            // The {size} placeholder is filled in, so a thumbs value of a/{size}/b.png becomes
            // a/thumb/b.png.
            device.setApplianceThumbnailUrl(thumbnailUrl.replace("{size}", "thumb"));
        }

        return device;
    }
}
