/*
 * Checks that the arena URL follows the static default environment at the time of each call: Live
 * first, then QA once it is switched.
 */
package com.callalin.core.requestpostman.request;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class NXPArenaPageServerURLTest {
    @After
    public void tearDown() {
        // The default environment is static, so it is put back to Live after each test for the
        // tests that follow.
        NXPServerURL.setDefaultEnvironment(NXPServerURL.Environment.Live);
    }

    @Test
    public void arenaUrlFollowsTheDefaultEnvironment() {
        assertEquals("https://arena.example", new NXPArenaPageServerURL().getUrl());
        NXPServerURL.setDefaultEnvironment(NXPServerURL.Environment.QA);
        assertEquals("https://test-arena.example", new NXPArenaPageServerURL().getUrl());
    }
}
