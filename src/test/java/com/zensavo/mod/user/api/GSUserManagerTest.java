package com.zensavo.mod.user.api;

import android.app.Application;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zensavo.mod.user.api.interfaces.GSDCPCallback;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSResponse;
import com.zensavo.mod.user.beans.HouseHoldMember;
import com.zensavo.mod.user.beans.HouseHoldMemberBody;
import com.zensavo.mod.user.beans.Measure;
import com.zensavo.mod.user.beans.MeasureBody;
import com.zensavo.mod.user.beans.MeasureParameter;
import com.zensavo.mod.user.beans.MeasureResponseBody;
import com.zensavo.mod.user.beans.User;
import com.zensavo.mod.user.data.MemberDataSource;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Product;
import com.zensavo.mod.user.data.model.Profile;
import com.zensavo.mod.user.helpers.net.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * The user module against the stand-in DCP, built as the app builds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GSUserManagerTest {

    private static final String EMAIL = "test.user@example.com";
    private static final String PASSWORD = "Secret-123";

    private GSUserManager userManager;

    @Before
    public void setUp() {
        StandInServer.start().reset();
        userManager = new Builder(RuntimeEnvironment.getApplication(), StandInServer.URL, "GS_FR", "fr",
                "DCP_API_KEY_PLACEHOLDER", "PRO", "BodyPartner test")
                .build();
    }

    @Test
    public void signInGivesTheAuthenticatedProfileAndItsMembers() {
        assertEquals("signed in", signIn(PASSWORD));
        assertTrue(userManager.isUserAuthenticated());
        assertNotNull(userManager.getRcuApi().getAccountId());

        Profile profile = loadProfile();
        assertEquals("Camille", profile.getFirstName());
        assertEquals("Cam", PreferenceHelper.load(profile)
                .getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER").getStringValue());

        List<HouseHoldMember> members = loadMembers(profile);
        assertEquals(1, members.size());
        assertEquals("Louis", members.get(0).getFirstName());
        assertEquals("M", members.get(0).getGender());
    }

    @Test
    public void aWrongPasswordGivesTheAuthenticationError() {
        assertEquals(UserError.AUTHENTICATION_ERROR + " 401", signIn("not-the-password"));
        assertFalse(userManager.isUserAuthenticated());
    }

    @Test
    public void aSessionTheServerRefusesEndsTheSession() {
        signIn(PASSWORD);
        // The server forgets its sessions, as when a token expires.
        StandInServer.start().reset();

        AtomicReference<String> result = new AtomicReference<>();
        userManager.getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                result.set("loaded");
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                result.set(error + " " + httpCode);
            }
        });
        assertEquals(UserError.NOT_AUTHENTICATED + " 401", await(result));
        assertFalse(userManager.isUserAuthenticated());
    }

    @Test
    public void aCreatedMemberIsReadBack() {
        signIn(PASSWORD);
        Profile profile = loadProfile();
        HouseHoldMember member = new HouseHoldMember();
        member.setFirstName("Jeanne");
        member.setLastName("Martin");
        member.setBirthdate(new Date(0));
        member.setGender(User.GENDER.FEMALE);
        PreferenceHelper.load(member).setStringValue("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER", "Jeannot");
        HouseHoldMemberBody body = new HouseHoldMemberBody();
        body.setCollection(Collections.singletonList(member));

        AtomicReference<List<HouseHoldMember>> created = new AtomicReference<>();
        userManager.getHouseholdApi().createMember(householdId(profile), body, true, membersCallback(created));
        String createdId = await(created).get(0).getIdentifier().getFunctionalId();

        HouseHoldMember readBack = null;
        for (HouseHoldMember held : loadMembers(profile)) {
            if (held.getIdentifier().getFunctionalId().equals(createdId)) {
                readBack = held;
            }
        }
        assertNotNull(readBack);
        assertEquals("Jeanne", readBack.getFirstName());
        assertEquals("F", readBack.getGender());
        assertEquals(new Date(0), readBack.getBirthdate());
        assertEquals("Jeannot", PreferenceHelper.load(readBack)
                .getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER").getStringValue());
    }

    @Test
    public void measuresSentComeBackInPages() {
        signIn(PASSWORD);
        Profile profile = loadProfile();
        MeasureBody body = new MeasureBody();
        for (int i = 0; i < 5; i++) {
            Measure measure = new Measure("SIL_WAIST");
            MeasureParameter parameter = new MeasureParameter("SIL_WAIST_PARAMETER");
            parameter.setNumericValue(70.0 + i);
            parameter.setUnit("UNIT_57");
            measure.getParameters().add(parameter);
            measure.setTimestamp(1_700_000_000_000L + i);
            body.getCollection().add(measure);
        }
        AtomicReference<List<Measure>> sent = new AtomicReference<>();
        userManager.getMeasureApi().createMeasure(profile.getIdentifier().getFunctionalId(), body, new GSDCPCallback<List<Measure>>() {
            @Override
            public void onResponse(GSResponse<List<Measure>> response) {
                sent.set(response.getItem());
            }

            @Override
            public void onFailure(GSNetworkError error) {
                sent.set(Collections.emptyList());
            }
        });
        assertEquals(5, await(sent).size());

        List<Double> values = new ArrayList<>();
        int pages = 1;
        for (int page = 0; page < pages; page++) {
            MeasureResponseBody measures = measurePage(householdId(profile), page);
            pages = measures.getMetadata().getPages();
            assertTrue(measures.getMeasures().size() <= 2);
            for (Measure measure : measures.getMeasures()) {
                values.add(measure.getParameters().get(0).getNumericValue());
                assertEquals(profile.getIdentifier().getFunctionalId(), measure.getProfileId().getFunctionalId());
                Integer.parseInt(measure.getIdentifier().getFunctionalId());
            }
        }
        assertEquals(3, pages);
        assertEquals(Arrays.asList(70.0, 71.0, 72.0, 73.0, 74.0), values);
    }

    @Test
    public void anUpdatedProfileIsReadBackOnceTheCacheIsInvalidated() {
        signIn(PASSWORD);
        Profile profile = loadProfile();
        PreferenceHelper.load(profile).setNumericValue("SIL_WEIGHT_HELP", "SIL_WH_PARAMETER", 1.0);
        profile.setFirstName("Camille-Anne");
        AtomicReference<Profile> updated = new AtomicReference<>();
        userManager.updateProfile(profile, new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile loaded) {
                updated.set(loaded);
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                throw new AssertionError(error + " " + httpCode);
            }
        });
        await(updated);
        AtomicReference<String> invalidated = new AtomicReference<>();
        userManager.invalidCache(new UserDataSource.GenericCallback() {
            @Override
            public void onSuccess() {
                invalidated.set("done");
            }

            @Override
            public void onError(UserError error, int httpCode) {
                invalidated.set(error.name());
            }
        });
        assertEquals("done", invalidated.get());

        Profile readBack = loadProfile();
        assertEquals("Camille-Anne", readBack.getFirstName());
        assertEquals(1.0, PreferenceHelper.load(readBack)
                .getUserPreferenceParameter("SIL_WEIGHT_HELP", "SIL_WH_PARAMETER").getNumericValue(), 0);
        assertEquals("Cam", PreferenceHelper.load(readBack)
                .getUserPreferenceParameter("SIL_DEVICE_NICKNAME", "SIL_DN_PARAMETER").getStringValue());
    }

    @Test
    public void aCreatedProductIsListedInTheHousehold() {
        signIn(PASSWORD);
        assertTrue(loadProfile().getHousehold().getProducts().isEmpty());
        Product product = new Product();
        product.setName("BFA_Bodypartner");
        product.setAppliance("APPLIANCE_1003");
        product.setSerialNumber("42");
        AtomicReference<Product> created = new AtomicReference<>();
        userManager.getProductApi().createProduct(product, new GSDCPCallback<Product>() {
            @Override
            public void onResponse(GSResponse<Product> response) {
                created.set(response.getItem());
            }

            @Override
            public void onFailure(GSNetworkError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        String functionalId = await(created).getIdentifier().getFunctionalId();

        List<Product> products = loadProfile().getHousehold().getProducts();
        assertEquals(1, products.size());
        assertEquals(functionalId, products.get(0).getIdentifier().getFunctionalId());
        assertEquals("42", products.get(0).getSerialNumber());
    }

    private String signIn(String password) {
        AtomicReference<String> result = new AtomicReference<>();
        userManager.signIn(EMAIL, password, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                result.set("signed in");
            }

            @Override
            public void onError(UserError error, int httpCode) {
                result.set(error + " " + httpCode);
            }
        });
        return await(result);
    }

    private Profile loadProfile() {
        AtomicReference<Profile> result = new AtomicReference<>();
        userManager.getAuthenticatedProfile(new UserDataSource.GetProfileCallback() {
            @Override
            public void onProfileLoaded(Profile profile) {
                result.set(profile);
            }

            @Override
            public void onProfileLoadedError(UserError error, int httpCode) {
                throw new AssertionError(error + " " + httpCode);
            }
        });
        return await(result);
    }

    private List<HouseHoldMember> loadMembers(Profile profile) {
        AtomicReference<List<HouseHoldMember>> result = new AtomicReference<>();
        userManager.getHouseholdApi().getMembers(householdId(profile), membersCallback(result));
        return await(result);
    }

    private MeasureResponseBody measurePage(String householdId, int page) {
        AtomicReference<MeasureResponseBody> result = new AtomicReference<>();
        userManager.getMeasureApi().getMeasures(0, page, 2, householdId, new GSDCPCallback<MeasureResponseBody>() {
            @Override
            public void onResponse(GSResponse<MeasureResponseBody> response) {
                result.set(response.getItem());
            }

            @Override
            public void onFailure(GSNetworkError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        return await(result);
    }

    private static String householdId(Profile profile) {
        return profile.getHousehold().getIdentifier().getFunctionalId();
    }

    private static MemberDataSource.GetAllMembersCallback membersCallback(AtomicReference<List<HouseHoldMember>> result) {
        return new MemberDataSource.GetAllMembersCallback() {
            @Override
            public void onAllMembersLoaded(List<HouseHoldMember> members) {
                result.set(members);
            }

            @Override
            public void onAllMembersLoadedError(UserError error, int httpCode) {
                throw new AssertionError(error + " " + httpCode);
            }
        };
    }

    /** Runs the main looper, where the module calls back, until the result is in. */
    private static <T> T await(AtomicReference<T> result) {
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer from the module", result.get());
        return result.get();
    }
}
