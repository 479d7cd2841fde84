/*
 * Makes Robolectric host the app. Before each test it readies the server and the app's sandbox
 * classes, then lets Robolectric create the application, and afterwards calls Host.prepare.
 */
package com.soldador.main;

import com.soldador.standin.server.StandinServer;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric as the app's host. Before the app's own {@code SoldadorApplication.onCreate}: the stand-in
 * server runs and the {@code soldador.server} setting points the app at it, and SoLoader is put in test mode
 * (its native init can't run on a desktop JVM). After it, {@link Host#prepare()} gives the device its part.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * There is one server per loaded copy of this class, that is, one per sandbox, shared by every
     * test that runs in it.
     */
    private static StandinServer sServer;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * The stand-in server of this sandbox (tests and the app see the sandbox's copy of this class), started once,
     * and the setting that points the app at it.
     */
    public static synchronized StandinServer server() {
        if (sServer == null) {
            sServer = StandinServer.start();
        }
        // The property is set on every call, not only when the server starts, so each test's run
        // sees it before the app reads it.
        System.setProperty("soldador.server", sServer.baseUrl());
        return sServer;
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader app = sandbox.getRobolectricClassLoader();
        // This code runs outside the sandbox, so the app's classes are reached through the
        // sandbox's class loader. Calling server() directly would use the runner's own copy of
        // this class, not the one the app sees.
        app.loadClass(AppTestRunner.class.getName()).getMethod("server").invoke(null);
        app.loadClass("com.facebook.soloader.SoLoader").getMethod("setInTestMode").invoke(null);
        // Each test is a new process: no activity of an earlier test is the current one, no listener of it listens.
        ReflectionHelpers.setStaticField(app.loadClass("com.soldador.support.app.activity.AppActivity"), "sActivity", null);
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(app.loadClass("com.soldador.lib.happening.Happening"), "sListeners").clear();
        // The parent call creates the application, so the server property and SoLoader's test mode
        // must be set before it and Host.prepare must run after.
        super.beforeTest(sandbox, method, bootstrappedMethod);
        app.loadClass(Host.class.getName()).getMethod("prepare").invoke(null);
    }
}
