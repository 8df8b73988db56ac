package com.zensavo.bodypartner.legacy.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.Await;
import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.databases.requests.GoalRequest;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Goal;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.utils.Utils;
import com.zensavo.bodypartner.legacy.views.CustomTextInputLayout;
import com.zensavo.bodypartner.onboarding.MyDevicesActivity;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CongratulationActivityTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        // Resetting the server gives every test the same starting server state.
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    @Test
    public void theProfileCompletedOnTheStartRouteIsSavedOnTheServerAndLocallyThenMyDevicesOpens() {
        // The intent comes from the app's own initiation-route navigation, so the screen opens as
        // it does on the start route.
        Intent route = Utils.Navigation.getInitiationRouteState(RuntimeEnvironment.getApplication(), household);
        CongratulationActivity screen = Robolectric.buildActivity(CongratulationActivity.class, route).setup().get();
        field(screen, R.id.custom_id).setText("Cami");
        pickHeight(screen, 168);

        // Only My devices is started. The nickname typed as Cami is saved upper-cased as CAMI in
        // the profile's preferences, the height is saved as a local height measure of 168, and the
        // initiation route is flagged done.
        assertEquals(Collections.singletonList(MyDevicesActivity.class.getName()), submit(screen));
        String id = household.getMainProfile().getFunctionalId();
        assertEquals("CAMI", PreferenceHelper.load(SignedInApp.profile())
                .getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER").getStringValue());
        assertEquals(168f, new MeasureRequest().getLastMeasure(id, Measure.MEASURE_TYPE.HEIGHT).getValue(), 0f);
        assertTrue(new SettingsRequest().getSettings(id).isInitiationRouteDone());
        // The names keep the case they were typed in.
        assertEquals("Camille", SignedInApp.profile().getFirstName());
    }

    @Test
    public void aMemberAddedFromTheDrawerIsCreatedOnTheServerWithItsSettingsGoalAndHeightThenTheDrawerOpens() {
        // Louis, the second member, gets a stable goal first, so the end of the test can check
        // that creating Emma left his goal alone.
        String louis = household.getHouseholdMembers().get(1).getFunctionalId();
        Goal louisGoal = new Goal(Goal.GoalType.GOAL_TYPE_STABLE, louis);
        louisGoal.setCurrentGoal(true);
        new GoalRequest().saveGoal(louisGoal);
        // Opened from the drawer with the household passed along, the screen creates a new member,
        // and here a birthdate ten years back is accepted.
        CongratulationActivity screen = Robolectric.buildActivity(CongratulationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CongratulationActivity.class)
                        .putExtra("start_from_navigation_drawer", true).putExtra("current_household", household)).setup().get();
        field(screen, R.id.custom_first_name).setText("Emma");
        field(screen, R.id.custom_last_name).setText("Martin");
        field(screen, R.id.custom_id).setText("Emma");
        pickBirthdate(screen, 10);
        screen.findViewById(R.id.buttonWoman).performClick();
        pickHeight(screen, 132);

        assertEquals(Collections.singletonList(NavigationDrawerBaseActivity.class.getName()), submit(screen));
        List<HouseHoldMember> members = SignedIn.members();
        // The created member is expected last in the signed-in member list.
        HouseHoldMember emma = members.get(members.size() - 1);
        assertEquals("EMMA", PreferenceHelper.load(emma).getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER").getStringValue());
        String id = emma.getIdentifier().getFunctionalId();
        // The new member's settings carry its own functional id as the user id, and its current
        // goal starts as none.
        assertEquals(id, new SettingsRequest().getSettings(id).getSebUserId());
        assertEquals(Goal.GoalType.GOAL_TYPE_NONE, new GoalRequest().getCurrentGoal(id).getType());
        assertEquals(132f, new MeasureRequest().getLastMeasure(id, Measure.MEASURE_TYPE.HEIGHT).getValue(), 0f);
        assertEquals(Goal.GoalType.GOAL_TYPE_STABLE, new GoalRequest().getCurrentGoal(louis).getType());
    }

    @Test
    public void theIdKeepsFourCapitalsAChildIsRefusedAsMainProfileAndEmptyFieldsStopTheSave() {
        CongratulationActivity screen = Robolectric.buildActivity(CongratulationActivity.class,
                Utils.Navigation.getInitiationRouteState(RuntimeEnvironment.getApplication(), household)).setup().get();
        // Typed text is upper-cased and cut to four letters, so camille reads CAMI.
        field(screen, R.id.custom_id).setText("camille");
        assertEquals("CAMI", field(screen, R.id.custom_id).getText());

        // A birthdate ten years back is refused for the main profile: the field keeps its previous
        // text and shows the age error.
        String birthdate = field(screen, R.id.custom_birthdate).getText();
        pickBirthdate(screen, 10);
        assertEquals(birthdate, field(screen, R.id.custom_birthdate).getText());
        assertTrue(hasError(screen, R.id.custom_birthdate));
        assertEquals("You must be at least 18 years old to use the app", errorText(screen, R.id.custom_birthdate));

        // With the first name and the height empty, continue flags both as required, while the
        // filled last name shows no error.
        field(screen, R.id.custom_first_name).setText("");
        screen.findViewById(R.id.congratulation_btn_continue).performClick();
        assertTrue(hasError(screen, R.id.custom_first_name));
        assertTrue(hasError(screen, R.id.custom_size));
        assertFalse(hasError(screen, R.id.custom_last_name));
        assertEquals("This field is required", errorText(screen, R.id.custom_first_name));
        assertEquals("This field is required", errorText(screen, R.id.custom_size));
        // The save, which would disable the button until the server answers, has not begun.
        assertTrue(screen.findViewById(R.id.congratulation_btn_continue).isEnabled());
        // Idling gives any save that had started the chance to finish the screen, yet the screen
        // stays open.
        ProfileFixture.idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPickerTheSystemShowsAgainAfterARotationIsBuiltOnTheNewScreen() {
        ActivityController<CongratulationActivity> controller = Robolectric.buildActivity(CongratulationActivity.class,
                Utils.Navigation.getInitiationRouteState(RuntimeEnvironment.getApplication(), household)).setup();
        // The height picker is opened before the activity is recreated, as on a rotation, so the
        // dialog is shown again afterwards.
        openPicker(controller.get(), R.id.custom_size);

        controller.recreate();
        ProfileFixture.idle();
        // A dialog's context may be wrapped, so base contexts are unwrapped until an activity is
        // reached. It must be the new instance, not the destroyed one.
        Context context = ShadowDialog.getLatestDialog().getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(controller.get(), context);
    }

    private static CustomTextInputLayout field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static boolean hasError(Activity screen, int id) {
        // An error counts as shown when the layout's error text view is visible.
        return screen.findViewById(id).findViewById(R.id.custom_tv_error).getVisibility() == View.VISIBLE;
    }

    private static String errorText(Activity screen, int id) {
        return ((TextView) screen.findViewById(id).findViewById(R.id.custom_tv_error)).getText().toString();
    }

    /** Taps the field's text as a person does, which opens its picker dialog. */
    private static void openPicker(Activity screen, int id) {
        screen.findViewById(id).findViewById(R.id.custom_tie).performClick();
        ProfileFixture.idle();
    }

    private static void pickHeight(Activity screen, int centimetres) {
        openPicker(screen, R.id.custom_size);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_primary)).setValue(centimetres);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileFixture.idle();
    }

    private static void pickBirthdate(Activity screen, int yearsAgo) {
        openPicker(screen, R.id.custom_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar date = Calendar.getInstance();
        // Today's date is moved back by the given years. Calendar months count from 0, which is
        // what updateDate expects.
        date.add(Calendar.YEAR, -yearsAgo);
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProfileFixture.idle();
    }

    /** Continue, then the screens started once the save and its synchronization have ended. */
    private static List<String> submit(CongratulationActivity screen) {
        // Clearing earlier started intents makes the returned list hold only what this continue
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.congratulation_btn_continue).performClick();
        Await.until(screen::isFinishing);
        return ProfileFixture.startedScreens(screen);
    }
}
