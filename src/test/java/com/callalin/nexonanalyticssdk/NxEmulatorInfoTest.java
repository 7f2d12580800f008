/*
 * Tests emulator detection against Robolectric's shadowed package manager and Build values. The
 * homeLauncher helper registers a fake home screen, and the tests set radio version, brand, device
 * and hardware to steer the property check, the basic check and the launcher-to-name mapping.
 * setUp gives the context manager the application context before each test.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NxEmulatorInfoTest {
    private final NxEmulatorInfo emulator = NxEmulatorInfo.getInstance();

    @Before
    public void setUp() {
        NxContextManager.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** Registers packageName's activity as the only home launcher. */
    static void homeLauncher(String packageName) {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity name is the package plus .Home; launcherPackagesMapToEmulatorNames removes
        // the same name again.
        ComponentName home = new ComponentName(packageName, packageName + ".Home");
        // The activity must exist before a filter can be attached to it; MAIN with the HOME and
        // DEFAULT categories makes it resolve as the home screen.
        packageManager.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, filter);
    }

    @Test
    public void detectEmulatorNamesTheLauncherOnlyWhenTheCpuIsNoMobileOne() {
        homeLauncher("com.bluestacks.home");
        // No baseband: the property check passes. What the CPU check says depends on this machine.
        ShadowBuild.setRadioVersion(null);
        // The expected name depends on the host's CPU, so it is computed from the same check
        // rather than fixed.
        String expected = emulator.findRealMobileDeviceCpuInfo() ? "NoEmulator" : "Bluestacks";
        assertEquals(expected, emulator.detectEmulator());

        // A baseband on a build with no emulator marker fails the property check.
        ShadowBuild.setRadioVersion("baseband-1.0");
        assertEquals("NoEmulator", emulator.detectEmulator());
    }

    @Test
    public void propertyCheckFailsOnlyWithoutMarkersAndWithABaseband() {
        // With no emulator marker, a baseband radio version fails the check, while an empty
        // version passes.
        ShadowBuild.setRadioVersion("baseband-1.0");
        assertFalse(emulator.findEmulatorSystemProperty());

        ShadowBuild.setRadioVersion("");
        assertTrue(emulator.findEmulatorSystemProperty());

        // With a baseband present, the generic brand alone does not satisfy checkBasic; adding the
        // generic_x86 device does, and that is enough for the property check.
        ShadowBuild.setRadioVersion("baseband-1.0");
        ShadowBuild.setBrand("generic");
        assertFalse(emulator.checkBasic());
        ShadowBuild.setDevice("generic_x86");
        assertTrue(emulator.checkBasic());
        assertTrue(emulator.findEmulatorSystemProperty());

        ShadowBuild.setBrand("brand");
        ShadowBuild.setHardware("goldfish");
        assertTrue(emulator.findEmulatorSystemProperty());
    }

    @Test
    public void launcherPackagesMapToEmulatorNames() {
        // The last case has no known mapping, and the package name itself comes back.
        String[][] cases = {
                {"com.vphone.launcher", "Nox"},
                {"com.microvirt.launcher2", "Memu"},
                {"com.ldmnq.launcher3", "Ldplayer"},
                {"com.bluestacks.home", "Bluestacks"},
                {"org.example.home", "org.example.home"},
        };
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String[] c : cases) {
            homeLauncher(c[0]);
            assertEquals(c[1], emulator.getEmulatorName());
            // Removing each launcher leaves only the next case's as home, so one case cannot
            // affect another.
            packageManager.removeActivity(new ComponentName(c[0], c[0] + ".Home"));
        }
    }
}
