/*
 * Checks the silhouette screen: for the selected period it shows each zone's last measure against
 * one from about that period earlier, it keeps the selected tab across openings, and it shows
 * inches when the height unit is imperial. ProfileFixture provides the household, the stored
 * measures and the profile id. open() builds the screen as the body-measures tile does and idles
 * the main looper for a second so loading finishes. values() reads SilhouetteLayout's two private
 * arrays through reflection.
 */
package com.zensavo.bodypartner.legacy.activities;

import static com.zensavo.bodypartner.ProfileFixture.daysAgo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.zensavo.bodypartner.ProfileFixture;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.legacy.databases.requests.SettingsRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.databases.tables.Settings;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;
import com.zensavo.bodypartner.legacy.layouts.SilhouetteLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;


public class SilhouetteActivityTest extends ProfileFixture {

    /** The silhouette as the body-measures tile opens it. */
    private static SilhouetteActivity open(BodyPartnerHousehold household) {
        // scroll_position is passed in so the test can check it is handed back when the screen is
        // left.
        Intent intent = ProfileFixture.intent(RuntimeEnvironment.getApplication(), SilhouetteActivity.class, household)
                .putExtra("scroll_position", 12);
        SilhouetteActivity activity = Robolectric.buildActivity(SilhouetteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** What the silhouette draws per zone (chest, arm, waist, hips, thigh, calf): last, then earlier. */
    private static float[][] values(SilhouetteActivity activity) throws ReflectiveOperationException {
        SilhouetteLayout silhouette = activity.findViewById(R.id.silhouette);
        // The field names must match SilhouetteLayout's declarations; renaming them there breaks
        // this helper.
        Field last = SilhouetteLayout.class.getDeclaredField("mCurrentValue");
        Field earlier = SilhouetteLayout.class.getDeclaredField("mOldValue");
        last.setAccessible(true);
        earlier.setAccessible(true);
        return new float[][]{(float[]) last.get(silhouette), (float[]) earlier.get(silhouette)};
    }

    @Test
    public void lastAgainstEarlierMeasurePerZoneForEachPeriodThePeriodKept() throws Exception {
        BodyPartnerHousehold household = ProfileFixture.household(40, "F", 170f);
        // Waist measures 30 days and 1 day ago, and a single arm measure 7 days ago.
        ProfileFixture.measure(Measure.MEASURE_TYPE.WAIST, 80f, daysAgo(30));
        ProfileFixture.measure(Measure.MEASURE_TYPE.WAIST, 76f, daysAgo(1));
        ProfileFixture.measure(Measure.MEASURE_TYPE.ARM, 30f, daysAgo(7));

        SilhouetteActivity activity = open(household);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        SilhouetteLayout silhouette = activity.findViewById(R.id.silhouette);
        // One week: nothing around a week ago for the waist; the arm's only measure is its last.
        assertEquals(5, tabs.getSelectedTabPosition());
        // Latest values: the arm's 30 at index 1 and the waist's 76 at index 2, with zeros where a
        // zone has no measure.
        assertArrayEquals(new float[]{0, 30, 76, 0, 0, 0}, values(activity)[0], 0.01f);
        // All earlier values are zero: the waist's 80 is 30 days back, outside a week, and the arm
        // has nothing before its only measure.
        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 0}, values(activity)[1], 0.01f);
        // The waist, which has measures, is checked; the chest, which has none, is not.
        assertTrue(silhouette.isCheckArea(SilhouetteLayout.Area.WAIST));
        assertFalse(silhouette.isCheckArea(SilhouetteLayout.Area.CHEST));

        // Selecting tab 3 recomputes the earlier values, and the waist's 80 from 30 days ago now
        // falls in range.
        tabs.getTabAt(3).select();
        // One month: the waist a month ago.
        assertArrayEquals(new float[]{0, 0, 80, 0, 0, 0}, values(activity)[1], 0.01f);

        // Back returns to the drawer with the scroll position it was given and saves tab 3 as the
        // profile's last interval.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationDrawerBaseActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(12, back.getIntExtra("scroll_position", 0));
        assertEquals(3, new SettingsRequest().getSettings(ProfileFixture.ID).getSilhouetteLastIntervalSelected());

        // A second opening restores tab 3 from settings.
        SilhouetteActivity again = open(household);
        assertEquals(3, ((TabLayout) again.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        again.findViewById(R.id.btn_history).performClick();
        Intent history = shadowOf(again).getNextStartedActivity();
        assertEquals(NavigationDrawerBaseActivity.class.getName(), history.getComponent().getClassName());
        // The history button opens the drawer on page 3.
        assertEquals(3, history.getIntExtra("base_activity_fragment_selected", -1));
    }

    @Test
    public void zonesInInchesWhenTheHeightUnitIsImperial() throws Exception {
        BodyPartnerHousehold household = ProfileFixture.household(40, "M", 180f);
        Settings settings = new SettingsRequest().getSettings(ProfileFixture.ID);
        // A height unit of 1 is the imperial case this test covers.
        settings.setHeightUnit(1);
        new SettingsRequest().saveSettings(settings);
        ProfileFixture.measure(Measure.MEASURE_TYPE.CHEST, 100f, daysAgo(1));

        SilhouetteActivity activity = open(household);

        // The stored 100 divided by 2.54 gives 39.37, so the chest is shown in inches.
        assertEquals(39.37f, values(activity)[0][0], 0.01f);
    }
}
