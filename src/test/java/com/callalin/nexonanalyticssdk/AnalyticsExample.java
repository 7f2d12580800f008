/*
 * Runs the analytics pieces in sequence and prints each result. It sets the context, registers a
 * home launcher for emulator detection, builds a header log with one body entry, stamps a copy,
 * and builds the arena URL under two environments.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.core.requestpostman.request.NXPArenaPageServerURL;
import com.callalin.core.requestpostman.request.NXPServerURL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/**
 * The analytics log and the server URL, as the SDK that starts them uses them, printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void run() {
        // Sends android.util.Log output, and with it NxLogcat's, to standard output.
        ShadowLog.stream = System.out;
        // Must come before anything that reads the context, such as the app locale lookup.
        NxContextManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NxEmulatorInfoTest.homeLauncher("com.bluestacks.home");
        System.out.println("detectEmulator: " + NxEmulatorInfo.getInstance().detectEmulator());

        NxLogInfo info = new NxLogInfo();
        info.currentLogKey = 5;
        info.appId = "app";
        info.resourceUserIdentifier = "user-1";
        NxLogCreator creator = new NxLogCreator(info);
        creator.createHeaderLog();
        creator.addBodyLog("login", Collections.singletonMap("level", 3));
        System.out.println("log: " + creator);
        StringBuilder log = new StringBuilder(creator.toString());
        // Stamps the copy in place with the current time and a sync flag of true.
        NxLogCreator.fillInLogContents(0, log, System.currentTimeMillis(), true);
        System.out.println("stamped: " + log);

        // The static default environment stays at QA after this loop.
        for (NXPServerURL.Environment environment : new NXPServerURL.Environment[] {NXPServerURL.Environment.Live, NXPServerURL.Environment.QA}) {
            NXPServerURL.setDefaultEnvironment(environment);
            System.out.println(environment + " arena URL: " + new NXPArenaPageServerURL().getUrl());
        }
    }
}
