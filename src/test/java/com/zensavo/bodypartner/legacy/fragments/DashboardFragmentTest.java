package com.zensavo.bodypartner.legacy.fragments;

import android.widget.TextView;

import com.zensavo.bodypartner.AppTestRunner;
import com.zensavo.bodypartner.R;
import com.zensavo.bodypartner.SignedInApp;
import com.zensavo.bodypartner.legacy.activities.NavigationDrawerBaseActivity;
import com.zensavo.bodypartner.legacy.dcp.DCPSynchronization;
import com.zensavo.bodypartner.legacy.dcp.models.BodyPartnerHousehold;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard of the signed-in account after a full sync (the stand-in cloud up before the Application). */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DashboardFragmentTest {

    private BodyPartnerHousehold household;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        String mainId = SignedInApp.signIn().getIdentifier().getFunctionalId();
        SignedInApp.sendWeighing(mainId, 66.0, 23.0, 29.0, 54.0);
        SignedInApp.sendWeighing(mainId, 64.5, 22.3, 27.1, 55.0);
        household = SignedInApp.household(SignedInApp.sync(RuntimeEnvironment.getApplication(), DCPSynchronization.SYNCHRONIZATION_MODE.SYNC_ALL));
    }

    @Test
    public void theTilesShowTheCurrentProfilesLastMeasures() {
        NavigationDrawerBaseActivity drawer = SignedInApp.drawer(household, NavigationDrawerBaseActivity.MENU_DASHBOARD_POSITION);

        assertEquals("64.5", ((TextView) drawer.findViewById(R.id.weightValue)).getText().toString());
        assertEquals("27.1", ((TextView) drawer.findViewById(R.id.fatMassValue)).getText().toString());
        assertTrue(((TextView) drawer.findViewById(R.id.delta)).getText().toString().contains("1.5"));
    }
}
