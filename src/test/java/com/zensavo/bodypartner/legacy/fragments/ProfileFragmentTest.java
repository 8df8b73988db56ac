/*
 * Checks the drawer's profile screen: the height shown in feet and inches, saving an edited member
 * or main profile, deleting a member together with its goal, and a camera photo becoming the
 * profile picture. openProfile makes a member or the main profile current before the drawer is
 * built, and the tests read the current profile as the one shown. The tests drive the views,
 * confirm dialogs through ShadowDialog and wait for DCP synchronization to end. They then check
 * SignedIn, SettingsRequest, GoalRequest or the result of a further sync.
 */
package com.zensavo.bodypartner.legacy.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.Devices;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerProfile;
import com.zensavo.bodypartner.legacy.dcp.models.SynchronizationStatus;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ProfileFragmentTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    /** Opens the profile screen of the household's member (Louis) or of its main profile. */
    private NavigationDrawerBaseActivity openProfile(boolean member) {
        // Stops at the first profile whose main flag differs from member. With member true this
        // picks the first non-main profile; with false it picks the main profile. If no profile
        // matches, the last index stays current.
        for (int index = 0; index < household.getSize(); index++) {
            household.setCurrentProfileIndex(index);
            if (household.getCurrentProfile().isMainProfile() != member) {
                break;
            }
        }
        // The intent is built after the loop, so it carries the household with the chosen profile
        // already current.
        NavigationDrawerBaseActivity drawer = Robolectric.buildActivity(NavigationDrawerBaseActivity.class,
                new Intent().putExtra("current_household", household).putExtra("base_activity_fragment_selected", 6)).setup().get();
        // Lets the work queued by setup run before the caller reads the views.
        Devices.idle(50);
        return drawer;
    }

    @Test
    public void theInchLabelAndPickerSplitTheHeightRoundedToWholeInches() {
        // Stores a height of 182 cm for the main profile before the screen opens, so the screen
        // has it to show.
        new MeasureRequest().createMeasure(new Measure(Measure.MEASURE_TYPE.HEIGHT, 182f, new Date(),
                household.getMainProfile().getFunctionalId(), Measure.MEASURE_FROM_BODY_PARTNER));
        NavigationDrawerBaseActivity drawer = openProfile(false);
        // Switching to inches reformats the height label.
        drawer.findViewById(R.id.buttonIn).performClick();
        // 182 cm is 71.65 inches, so 72 inches: 6'0".
        assertEquals("6' 0\"", ((TextView) drawer.findViewById(R.id.height_value)).getText().toString());
        drawer.findViewById(R.id.height_value).performClick();
        Devices.idle(50);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker opened from the label splits the same rounded value: 6 on the primary wheel
        // and 0 on the secondary.
        assertEquals(6, ((NumberPicker) picker.findViewById(R.id.picker_primary)).getValue());
        assertEquals(0, ((NumberPicker) picker.findViewById(R.id.picker_secondary)).getValue());
    }

    @Test
    public void anEditedMemberIsSavedOnTheServerAndLocally() {
        NavigationDrawerBaseActivity drawer = openProfile(true);
        // Read after openProfile(true), so this is the id of the member made current there.
        String memberId = household.getCurrentProfile().getFunctionalId();
        ((EditText) drawer.findViewById(R.id.first_name_value)).setText("Lucas");
        ((EditText) drawer.findViewById(R.id.id_value)).setText("Luke");
        // Switches the weight unit to pounds. The member's settings are later expected to hold 1
        // as the weight unit.
        drawer.findViewById(R.id.buttonLb).performClick();
        drawer.findViewById(R.id.fab_profil_btn).performClick();
        // Saving shows a dialog, and its dismissal marks the end of the save. The sync that
        // follows is awaited as well.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Await.until(() -> !DCPSynchronization.isRunning());

        HouseHoldMember saved = SignedIn.members().get(0);
        assertEquals("Lucas", saved.getFirstName());
        // The nickname typed into the id field is expected upper-cased in the member's device
        // nickname preference on the server.
        assertEquals("LUKE", PreferenceHelper.load(saved).getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER").getStringValue());
        assertEquals(1, new SettingsRequest().getSettings(memberId).getWeightUnit());
    }

    @Test
    public void anEditedMainProfileIsSavedOnTheServerAndTheNextSyncEndsWell() {
        NavigationDrawerBaseActivity drawer = openProfile(false);
        ((EditText) drawer.findViewById(R.id.first_name_value)).setText("Camille-Anne");
        drawer.findViewById(R.id.fab_profil_btn).performClick();
        Devices.idle(50);
        // Saving the main profile asks for confirmation first. OK starts the save behind a
        // ProgressDialog, whose dismissal is awaited next.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        Await.until(() -> !DCPSynchronization.isRunning());

        // A further full sync runs after the save. Its end intent must report no communication
        // error and must list the new first name for the first profile.
        Intent end = SignedInApp.sync(drawer, DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);
        assertFalse(((SynchronizationStatus) end.getSerializableExtra("key_dcp_status")).isDcpCommunicationErrorOccurred());
        assertEquals("Camille-Anne", end.<BodyPartnerProfile>getParcelableArrayListExtra("key_dcp_profile_list").get(0).getFirstName());
    }

    @Test
    public void aDeletedMemberGoesFromTheServerWithItsCurrentGoal() {
        NavigationDrawerBaseActivity drawer = openProfile(true);
        String memberId = household.getCurrentProfile().getFunctionalId();
        // Saves a stable goal marked as current for the member, so the deletion has a current goal
        // to remove.
        Goal goal = new Goal(Goal.GoalType.GOAL_TYPE_STABLE, memberId);
        goal.setCurrentGoal(true);
        new GoalRequest().saveGoal(goal);

        drawer.findViewById(R.id.delete_profile_button).performClick();
        Devices.idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // The member must be gone from the server's member list before the local goals are
        // checked.
        Await.until(() -> SignedIn.members().isEmpty());
        Await.until(() -> !DCPSynchronization.isRunning());

        // No remaining local goal of the member may keep the deleted goal's id. An empty list also
        // passes.
        for (Goal left : new GoalRequest().getAllGoal(memberId)) {
            assertNotEquals(goal.getId(), left.getId());
        }
        // The drawer's pseudo list must hold only the main profile's pseudo.
        assertEquals(java.util.Collections.singletonList(household.getMainProfile().getPseudo()), drawer.getPseudoList());
    }

    @Test
    public void aCameraPhotoIsCroppedAndSavedAsTheProfilePicture() throws Exception {
        // The photo is written to the album directory, which needs both the write permission and
        // mounted external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NavigationDrawerBaseActivity drawer = openProfile(false);
        // Drains the screens started for a result during setup, so the next one read is the
        // capture request.
        while (shadowOf(drawer).getNextStartedActivityForResult() != null) {
            // the screens started before
        }
        drawer.findViewById(R.id.profilePicture).performClick();
        Devices.idle(50);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Devices.idle(50);
        Intent camera = shadowOf(drawer).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera is given a file of the app's FileProvider and writes its picture there.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.zensavo.bodypartner.provider", output.getAuthority());
        // Writes a 40×30 JPEG into the album directory, under the file name the output URI ends
        // with, as a camera app would before returning.
        try (OutputStream out = new java.io.FileOutputStream(new java.io.File(Utils.Photo.getAlbumStorageDir(), output.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns RESULT_OK to the capture request. This leads to the crop view, whose crop button
        // is clicked next.
        shadowOf(drawer).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Devices.idle(50);
        drawer.findViewById(R.id.crop_btn_crop).performClick();

        String path = new SettingsRequest().getSettings(household.getCurrentProfile().getFunctionalId()).getPicturePath();
        // The saved picture path must name a non-empty file. The path itself is used as the
        // failure message.
        assertTrue(path, new java.io.File(path).length() > 0);
    }
}
