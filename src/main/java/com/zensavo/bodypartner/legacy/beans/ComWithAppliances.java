/*
 * Sends commands to one appliance over BLE. The constructor builds a single SilhouetteBleRequest
 * from the application context and the given appliance. Each method passes its arguments to one of
 * that object's builder methods and hands the result to sendRequestNoCRCToAppliance. No method
 * returns a value or waits for a reply.
 */
package com.zensavo.bodypartner.legacy.beans;

import com.zensavo.bodypartner.application.BodyPartnerApp;
import com.zensavo.bodypartner.legacy.ble.SilhouetteBleRequest;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.modble.beans.GSBleAppliance;

import java.util.Calendar;

public class ComWithAppliances {

    private SilhouetteBleRequest bleRequest;

    public ComWithAppliances(GSBleAppliance localAppliance){

        bleRequest = new SilhouetteBleRequest(BodyPartnerApp.bodyPartnerAppContext, localAppliance);

    }


    public void sendActivateProfile(long LoginUserID, String TagID, int UserIndex) {

        // TagID arrives as text and is parsed here, so a non-numeric value throws
        // NumberFormatException before anything is sent.
        bleRequest.sendRequestNoCRCToAppliance(bleRequest.activeUserProfile(LoginUserID, Integer.parseInt(TagID), UserIndex));

    }

    public void askInfoSoftware(int profileCible) {

        // The int is narrowed to a byte, so values outside -128..127 wrap around; for example, 200
        // becomes -56.
        bleRequest.sendRequestNoCRCToAppliance(bleRequest.askInfoSoftware((byte) profileCible));

    }

    public void askProductInfo() {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.askProductInfo());

    }


    public void askProductStatus(){

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.askProductStatus());

    }

    public void sendCreateProfile(BodyPartnerProfile ProfileToCreate) {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.createUserProfile(ProfileToCreate));

    }

    public void askUserProfile(long LoginUserID, int UserIndex) {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.askUserProfileData(LoginUserID, UserIndex));

    }

    public void sendUpdateProfile(long LoginUserID, BodyPartnerProfile ProfileToUpdate, byte PhotoType) {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.updateUserProfile(LoginUserID, ProfileToUpdate, PhotoType));

    }

    public void sendSyncDateAndTime(Calendar calendarSynchro) {
        bleRequest.sendRequestNoCRCToAppliance(bleRequest.sendSyncTime(calendarSynchro));
    }

    public void askUserHistory(int UserIndex) {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.askUserHistory(UserIndex));

    }

    public void removeUserHistory(long LoginUserID, int TagUserIndex) {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.eraseUserHistory(LoginUserID, TagUserIndex));

    }

    public void removeUserProfile(int LoginUserID, int TagUserIndex) {

        bleRequest.sendRequestNoCRCToAppliance(bleRequest.eraseUserProfile(LoginUserID, TagUserIndex));

    }
}
