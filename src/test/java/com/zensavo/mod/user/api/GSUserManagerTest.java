/*
 * Exercises sign-in, profile loading and product creation through the user module against the
 * StandInServer. setUp resets the server and builds a new GSUserManager with country, language,
 * key, domain and app name. The product test signs in first, because both the profile and the
 * product calls here run after authentication. It then checks that a created product appears in
 * the household of a freshly loaded profile. Every callback is turned into a return value through
 * an AtomicReference polled by Await.until.
 */
package com.zensavo.mod.user.api;

import android.app.Application;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zensavo.bodypartner.Await;
import com.zensavo.mod.user.api.interfaces.GSDCPCallback;
import com.zensavo.mod.user.beans.GSNetworkError;
import com.zensavo.mod.user.beans.GSResponse;
import com.zensavo.mod.user.data.UserDataSource;
import com.zensavo.mod.user.data.error.UserError;
import com.zensavo.mod.user.data.model.Product;
import com.zensavo.mod.user.data.model.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void aCreatedProductIsListedInTheHousehold() {
        signIn();
        // After the reset, the household starts with no products, so the single product found
        // later must be the one created here.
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
        // The server assigns the functional id, which is then used to match the created product in
        // the household.
        String functionalId = Await.until(created::get).getIdentifier().getFunctionalId();

        // The profile is loaded again so that the household reflects the server after creation,
        // not the earlier copy.
        List<Product> products = loadProfile().getHousehold().getProducts();
        assertEquals(1, products.size());
        assertEquals(functionalId, products.get(0).getIdentifier().getFunctionalId());
        assertEquals("42", products.get(0).getSerialNumber());
    }

    /**
     * On error the result holds the error and HTTP code, so the assertion failure shows them
     * instead of waiting for ever.
     */
    private void signIn() {
        AtomicReference<String> result = new AtomicReference<>();
        userManager.signIn(EMAIL, PASSWORD, new GSUserManager.UserCallback() {
            @Override
            public void onSuccess() {
                result.set("signed in");
            }

            @Override
            public void onError(UserError error, int httpCode) {
                result.set(error + " " + httpCode);
            }
        });
        assertEquals("signed in", Await.until(result::get));
    }

    /**
     * Any load error raises an AssertionError instead of setting the result.
     */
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
        return Await.until(result::get);
    }
}
