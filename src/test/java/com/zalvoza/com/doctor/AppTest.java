package com.zalvoza.com.doctor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import clinicserver.ClinicServer;

/**
 * What every app test shares: one replacement server for the JVM (HttpUrlTools.BASE_DOMAIN is read once),
 * the tab hosts' part of the host, and a bounded wait for replies that come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static ClinicServer server;

    @Before
    public void startServerAndHost() throws Exception {
        if (server == null) {
            server = ClinicServer.start(0);
            System.setProperty("clinic.server", server.url());
        }
        TabHostShadows.hostTabs();
    }

    protected static ClinicServer server() {
        return server;
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }
}
