package com.zensavo.bodypartner.legacy.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragListView;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.dashboard.DashboardOrderUtils;
import com.zensavo.bodypartner.discover.DiscoverActivity;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SettingsFragmentTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        household = SignedIn.household();
    }

    private ActivityController<NavigationDrawerBaseActivity> openSettings() {
        Intent intent = new Intent().putExtra("current_household", household)
                .putExtra("base_activity_fragment_selected", 9);
        ActivityController<NavigationDrawerBaseActivity> controller =
                Robolectric.buildActivity(NavigationDrawerBaseActivity.class, intent).setup();
        SignedIn.waitFor(() -> true);
        return controller;
    }

    @Test
    public void theDashboardTileOrderIsSavedWhenSettingsStop() {
        ActivityController<NavigationDrawerBaseActivity> controller = openSettings();
        DragListView list = controller.get().findViewById(R.id.dashboard_order_dad_lv);
        RecyclerView recycler = list.getRecyclerView();
        View first = recycler.getChildAt(0);
        View second = recycler.getChildAt(1);
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
                    y + step * second.getHeight() / 5f, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 2 * second.getHeight(), 0));
        SignedIn.waitFor(() -> true);
        controller.pause().stop();

        assertEquals(Arrays.asList(DashboardOrderUtils.DashboardTileType.BMI, DashboardOrderUtils.DashboardTileType.BODY_THUMBNAIL,
                        DashboardOrderUtils.DashboardTileType.BODY_COMPOSITION, DashboardOrderUtils.DashboardTileType.BODY_MEASURE),
                DashboardOrderUtils.Companion.getTilesDashboardOrder(household.getCurrentProfile().getFunctionalId()));
    }

    @Test
    public void aLostSessionSignsOutToDiscover() {
        StandInServer.start().reset();
        ActivityController<NavigationDrawerBaseActivity> controller = openSettings();
        SignedIn.waitFor(() -> controller.get().isFinishing());
        Intent next;
        do {
            next = shadowOf(controller.get()).getNextStartedActivity();
        } while (next != null && !DiscoverActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(DiscoverActivity.class.getName(), next.getComponent().getClassName());
    }
}
