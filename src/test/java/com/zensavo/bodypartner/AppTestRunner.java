package com.zensavo.bodypartner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric with the manifest's Application, which starts Koin in onCreate and still needs it in
 * onTerminate (Robolectric calls it after the test's @After): Koin is stopped once that has run,
 * so that the next test's Application can start it again; the static singletons that a process
 * keeps as long as its Application (the configuration manager, the local broadcasts with the
 * receivers of the test's screens) are dropped with it. The stand-in cloud is up before the
 * Application is created, as its start-up service asks for the configuration at once.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Class.forName("standin.server.StandInServer", true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                .getMethod("start").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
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
                ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
                dropSingleton(loader, "com.zensavo.bodypartner.application.managers.BodyConfigurationManager", "sInstance");
                dropSingleton(loader, "androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void dropSingleton(ClassLoader loader, String type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field instance = Class.forName(type, false, loader).getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
