package com.zensavo.modnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.zensavo.modnavigation.bean.NavigationParameter;
import com.zensavo.modnavigation.bean.NavigationPath;
import com.zensavo.modnavigation.service.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {

    /** The screen an app registers for bodypartner://app.bodypartner/sign-in. */
    public static class SignInScreen extends Activity {
    }

    @Test
    public void goToStartsTheScreenRegisteredForTheTagsPath() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName signIn = new ComponentName(activity, SignInScreen.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("bodypartner");
        filter.addDataAuthority("app.bodypartner", null);
        filter.addDataPath("/sign-in", 0);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(signIn);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(signIn, filter);

        NavigationManager.init("bodypartner", "app.bodypartner");
        NavigationManager navigation = NavigationManager.getInstance();
        navigation.addNavigationDictionary(() -> Collections.singletonList(new NavigationPath.Builder("SIGN_IN", "/sign-in").build()));
        navigation.goTo(activity, "SIGN_IN", new NavigationParameter("EXTRA_TITLE", "Sign in"),
                new NavigationParameter("EXTRA_WITH_PSEUDO", true));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("bodypartner://app.bodypartner/sign-in", started.getDataString());
        assertEquals("Sign in", started.getStringExtra("EXTRA_TITLE"));
        assertTrue(started.getBooleanExtra("EXTRA_WITH_PSEUDO", false));
        ResolveInfo screen = activity.getPackageManager().resolveActivity(started, 0);
        assertEquals(SignInScreen.class.getName(), screen.activityInfo.name);

        // An app may point a tag at its own screen instead.
        navigation.replaceNavigationPath("SIGN_IN", new NavigationPath.Builder("SIGN_IN", "/welcome").build());
        navigation.goToForResult(activity, "SIGN_IN", 12);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("bodypartner://app.bodypartner/welcome", forResult.intent.getDataString());
        assertEquals(12, forResult.requestCode);
    }
}
