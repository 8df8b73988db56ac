package com.zensavo.bodypartner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric with the manifest's Application, which starts Koin in onCreate and still needs it in
 * onTerminate (Robolectric calls it after the test's @After): Koin is stopped once that has run,
 * so that the next test's Application can start it again. Each test stands for a new process: the
 * singletons that the Application and its screens fill, the Hawk store and the Realm files are
 * emptied with it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[] SINGLETONS = {
            "com.zensavo.bodypartner.application.managers.BodyConfigurationManager",
            "com.zensavo.bodypartner.application.managers.BodySettingsManager",
            "com.zensavo.bodypartner.application.managers.DatabaseManager",
            "com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences",
            "com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton",
            "com.zensavo.bodypartner.legacy.dcp.DCPSynchronization",
            "com.zensavo.bodypartner.onboarding.mappers.ApplianceDeviceMapper",
            "com.zensavo.mod.user.api.GSUserManager",
            "com.zensavo.mod.content.api.ContentApi",
            "com.zensavo.mod_android_sav.api.SavApi",
            "com.zensavo.gsmodappliance.api.ApplianceApi",
            "com.zensavo.modble.managers.GSBleManager",
            "com.zensavo.modimageloader.api.GSImageLoaderManager",
            "com.zensavo.modnavigation.service.NavigationManager",
            "com.zensavo.modappfeedback.service.FeedbackManager",
            "androidx.localbroadcastmanager.content.LocalBroadcastManager"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** The stand-in cloud is up before the Application starts, as the maker's cloud is for a device. */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class.forName("standin.server.StandInServer", true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                .getMethod("start").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            awaitLeftoverSync(bootstrappedMethod.getDeclaringClass().getClassLoader());
            super.afterTest(method, bootstrappedMethod);
        } finally {
            ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
            try {
                Class.forName("org.koin.core.context.ContextFunctionsKt", true, loader)
                        .getMethod("stopKoin").invoke(null);
                Class<?> hawk = Class.forName("com.orhanobut.hawk.Hawk", true, loader);
                if ((Boolean) hawk.getMethod("isBuilt").invoke(null)) {
                    hawk.getMethod("deleteAll").invoke(null);
                    hawk.getMethod("destroy").invoke(null);
                }
                Field realmFiles = Class.forName("io.realm.Realm", true, loader).getDeclaredField("STORES");
                realmFiles.setAccessible(true);
                ((java.util.Map<?, ?>) realmFiles.get(null)).clear();
                for (String name : SINGLETONS) {
                    Class<?> type = Class.forName(name, false, loader);
                    for (Field field : type.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A sync the test left running (a screen's delayed start) ends first, 30 s at most: its server
     * answers would otherwise reach the next test's main looper, whose data it never had.
     */
    private static void awaitLeftoverSync(ClassLoader loader) {
        try {
            Method running = Class.forName("com.zensavo.bodypartner.legacy.dcp.DCPSynchronization", true, loader).getMethod("isRunning");
            Method idle = Class.forName("org.robolectric.shadows.ShadowLooper", true, loader).getMethod("idleMainLooper", long.class, TimeUnit.class);
            for (long end = System.currentTimeMillis() + 30_000; (Boolean) running.invoke(null) && System.currentTimeMillis() < end; ) {
                idle.invoke(null, 50L, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
