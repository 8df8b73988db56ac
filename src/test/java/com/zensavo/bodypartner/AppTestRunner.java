package com.zensavo.bodypartner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Robolectric with the manifest's Application, which starts Koin in onCreate and still needs it in
 * onTerminate (Robolectric calls it after the test's @After): Koin is stopped once that has run,
 * so that the next test's Application can start it again.
 */
public class AppTestRunner extends RobolectricTestRunner {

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
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
