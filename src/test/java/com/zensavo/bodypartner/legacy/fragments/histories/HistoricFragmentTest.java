/*
 * Checks the history screen after a full sync. Two waist values sent to StandInServer are pulled
 * into the local database. The waist tab then lists both, and a long press followed by a tap
 * deletes one. The deleted measure stays in the database, marked invalid and not yet synced.
 */
package com.zensavo.bodypartner.legacy.fragments.histories;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zensavo.bodypartner.SignedIn;
import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.databases.requests.MeasureRequest;
import com.zensavo.bodypartner.legacy.databases.tables.Measure;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The history of the signed-in account after a full sync (the stand-in cloud up before the Application). */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistoricFragmentTest {
    @Test
    public void theTabsListTheMeasuresAndALongPressDeletesOne() {
        // The server is reset before signing in, so only the two values sent below reach the
        // history.
        StandInServer.start().reset();
        BodyPartnerHousehold household = SignedIn.household();
        String mainId = household.getMainProfile().getFunctionalId();
        // Two waist values go to the server under the given silhouette keys. The full sync that
        // follows brings them into the local database.
        SignedInApp.sendToServer(mainId, "SIL_WAIST", "SIL_WAIST_PARAMETER", 72.0, 71.0);
        SignedInApp.sync(RuntimeEnvironment.getApplication(), DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL);

        NavigationDrawerBaseActivity drawer = SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_HISTORY_POSITION);
        HistoricFragment history = (HistoricFragment) drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ((ViewPager) drawer.findViewById(R.id.historic_tabs)).setCurrentItem(6);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = null;
        // The waist tab is found by class among the child fragments. If none matches, rows stays
        // null and the test fails.
        for (Fragment tab : history.getChildFragmentManager().getFragments()) {
            if (tab instanceof WaistHistoricFragment) {
                rows = (ListView) tab.getView();
            }
        }

        assertEquals(2, rows.getAdapter().getCount());
        // A detached ListView has no child rows until it is laid out with a size.
        rows.layout(0, 0, 1000, 2000);
        TextView first = rows.getChildAt(0).findViewById(R.id.value);
        // The first row shows 71, the second value sent.
        assertEquals(true, first.getText().toString().startsWith("71"));

        // The long press reveals the row's bottom layout, and clicking that performs the delete.
        rows.getChildAt(0).findViewById(R.id.surfaceLayout).performLongClick();
        rows.getChildAt(0).findViewById(R.id.bottomLayout).performClick();

        assertEquals(1, rows.getAdapter().getCount());
        // The deleted measure is still in the database, flagged as invalidated, and still has to
        // be synced with DCP.
        List<Measure> deleted = new MeasureRequest().getInvalidatedMeasuresForProfile(mainId);
        assertEquals(1, deleted.size());
        assertEquals(71.0f, deleted.get(0).getValue(), 0.01f);
        assertFalse(deleted.get(0).isSyncWithDCP());
    }
}
