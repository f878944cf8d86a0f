package com.welveto;

import backend.StandInServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves org.apache.http to httpclient on the class path (android-all's old copies lack
 * DefaultHttpClient), and the stand-in server (package backend, with the Gson it shares) to one copy for all tests.
 * After each test it waits for the app's worker threads, and fails the test when the app crashed meanwhile: its crash
 * handler restarts it and kills the process, which would pass unseen.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        StandInServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http")
                .doNotAcquirePackage("backend")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }

    @Override
    protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
        return new HelperTestRunner(bootstrappedTestClass) {
            @Override
            protected Statement methodBlock(FrameworkMethod method) {
                Statement test = super.methodBlock(method);
                return new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        test.evaluate();
                        // the app's workers (plain new Thread()s) end here, not in the next test, whose main looper they would post to
                        // again while one was waited for, since a worker may start another (login starts the pay-list request)
                        long until = System.currentTimeMillis() + 10000;
                        for (boolean waited = true; waited && System.currentTimeMillis() < until; ) {
                            waited = false;
                            for (Thread t : Thread.getAllStackTraces().keySet()) {
                                if (t.getThreadGroup() == Thread.currentThread().getThreadGroup() && t.getName().matches("Thread-\\d+") && t.isAlive()) {
                                    t.join(Math.max(1, until - System.currentTimeMillis()));
                                    waited = true;
                                }
                            }
                        }
                        ClassLoader sandbox = bootstrappedTestClass.getClassLoader();
                        Object pid = Class.forName("android.os.Process", true, sandbox).getMethod("myPid").invoke(null);
                        if ((Boolean) Class.forName("org.robolectric.shadows.ShadowProcess", true, sandbox)
                                .getMethod("wasKilled", int.class).invoke(null, pid)) {
                            throw new AssertionError("the app crashed: its crash handler restarted it and killed its process");
                        }
                    }
                };
            }
        };
    }
}
