package com.zensavo.bodypartner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric with the manifest's Application, which starts Koin in onCreate and still needs it in
 * onTerminate (Robolectric calls it after the test's @After): Koin is stopped once that has run,
 * so that the next test's Application can start it again. The app's singletons, which a device
 * builds once per process, are dropped with it, so that the next Application builds its own.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final String[][] SINGLETONS = {
            {"com.zensavo.bodypartner.application.managers.BodyConfigurationManager", "sInstance"},
            {"com.zensavo.bodypartner.application.managers.BodySettingsManager", "sInstance"},
            {"com.zensavo.bodypartner.application.managers.DatabaseManager", "sInstance"},
            {"com.zensavo.bodypartner.legacy.dcp.DCPSynchronization", "sInstance"},
            {"com.zensavo.bodypartner.legacy.singletons.BodyPartnerPreferences", "sInstance"},
            {"com.zensavo.bodypartner.legacy.singletons.ConnectedAppliancesSingleton", "instance"},
            {"com.zensavo.mod.user.api.GSUserManager", "sInstance"},
            {"com.zensavo.modble.managers.GSBleManager", "sInstance"},
            {"com.zensavo.modappfeedback.service.FeedbackManager", "sInstance"},
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            super.afterTest(method, bootstrappedMethod);
        } finally {
            try {
                Class.forName("org.koin.core.context.ContextFunctionsKt", true,
                        bootstrappedMethod.getDeclaringClass().getClassLoader())
                        .getMethod("stopKoin").invoke(null);
                for (String[] singleton : SINGLETONS) {
                    Field field = Class.forName(singleton[0], false, bootstrappedMethod.getDeclaringClass().getClassLoader())
                            .getDeclaredField(singleton[1]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
