/*
 * Tests NxLogCreator on an NxLogInfo filled in by setUp. It covers the JSON of a header with one
 * body, the stamped date and sync flag, the order in which game client and user info override
 * header fields, and the rejection of incomplete bodies. setUp sets the context and registers a
 * launcher first, because the header carries the emulator type.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NxLogCreatorTest {
    private NxLogInfo info;

    @Before
    public void setUp() {
        NxContextManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NxEmulatorInfoTest.homeLauncher("com.vphone.launcher");
        info = new NxLogInfo();
        info.currentLogKey = 5;
        info.appId = "app";
        info.osName = "Android";
    }

    @Test
    public void headerLogWithBodyIsStampedJson() throws Exception {
        info.resourceUserIdentifier = "user-1";
        NxLogCreator creator = new NxLogCreator(info);
        creator.createHeaderLog();
        assertTrue(creator.addBodyLog("login", Collections.singletonMap("level", 3)));

        JSONObject json = new JSONObject(creator.toString());
        // With currentLogKey 5, the expected session id is N10005.
        assertEquals("N10005", json.getString("sessionid"));
        assertEquals("user-1", json.getString("uuid"));
        assertEquals("login", json.getString("type"));
        assertEquals(3, json.getJSONObject("login").getInt("level"));
        // The expected emulator type is computed, not fixed, because it depends on the host.
        assertEquals(NxEmulatorInfo.getInstance().detectEmulator(), json.getString("appplayertype"));

        StringBuilder log = new StringBuilder(creator.toString());
        // 86_400_123 ms is one day and 123 ms after the epoch, so the date becomes
        // 1970-01-02T00:00:00.123Z.
        NxLogCreator.fillInLogContents(0, log, 86_400_123L, true);
        json = new JSONObject(log.toString());
        assertEquals("1970-01-02T00:00:00.123Z", json.getString("createdate"));
        assertEquals("true", json.getString("timesync"));
    }

    @Test
    public void gameClientAndThenUserInfoOverrideHeaderFields() {
        // Both maps hold appid, so user info wins there; only game client info holds osname, so
        // its value replaces the Android set in setUp.
        info.gameClientInfo.put("appid", "client");
        info.gameClientInfo.put("osname", "client");
        Map<String, Object> user = new HashMap<>();
        user.put("appid", "user");
        info.userInfo = user;

        Map<String, Object> log = new NxLogCreator(info).createHeaderLog();
        assertEquals("user", log.get("appid"));
        assertEquals("client", log.get("osname"));
        // This test sets no resourceUserIdentifier, so the header has no uuid key.
        assertFalse(log.containsKey("uuid"));
    }

    @Test
    public void bodyNeedsATypeAndAnObject() {
        NxLogCreator creator = new NxLogCreator(info);
        creator.createHeaderLog();
        // An empty type, a null type and a null body are each refused, and the log never gets a
        // type.
        assertFalse(creator.addBodyLog("", "body"));
        assertFalse(creator.addBodyLog(null, "body"));
        assertFalse(creator.addBodyLog("login", null));
        assertNull(creator.getLog().get("type"));
    }
}
