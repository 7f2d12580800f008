/*
 * Detects whether the app runs on an Android emulator and, if so, which one. detectEmulator
 * combines two probes. findEmulatorSystemProperty reads Build fields through checkBasic and the
 * radio version through checkBaseBand. findRealMobileDeviceCpuInfo parses /proc/cpuinfo through
 * getCPUInfo. Only when the properties point to an emulator and the CPU model does not look like a
 * mobile chip is getEmulatorName asked to match the home launcher's package. The enum singleton
 * keeps no state between calls, and getLauncherPackageName needs NxContextManager to already hold
 * a context.
 */
package com.callalin.nexonanalyticssdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

enum NxEmulatorInfo {
    INSTANCE;

    public static final String NAME_EMULATOR_NOX = "Nox";
    public static final String NAME_EMULATOR_MEMU = "Memu";
    public static final String NAME_EMULATOR_LDPLAYER = "Ldplayer";
    public static final String NAME_EMULATOR_BLUESTACKS = "Bluestacks";
    public static final String PACKAGE_LAUNCHER_NOX = "com.vphone";
    public static final String PACKAGE_LAUNCHER_MEMU = "com.microvirt";
    public static final String PACKAGE_LAUNCHER_LDPLAYER = "com.ldmnq";
    public static final String PACKAGE_LAUNCHER_BLUESTACKS = "com.bluestacks";
    public static final String VALUE_NO_EMULATOR = "NoEmulator";
    public static final String KEY_CPU_MODEL = "cpu_model";

    NxEmulatorInfo(){}

    public static NxEmulatorInfo getInstance() {
        return NxEmulatorInfo.INSTANCE;
    }

    /**
     * Example: if the properties flag an emulator and the CPU model is "Intel(R) Core i7", the CPU
     * probe returns false, so the launcher name is looked up. With an "ARMv8" model the result
     * stays NoEmulator even though the properties flag an emulator.
     */
    public String detectEmulator() {
        boolean isEmulatorByProperty = findEmulatorSystemProperty();
        boolean isNotEmulatorByCpuInfo = findRealMobileDeviceCpuInfo();

        String emulTypeName = VALUE_NO_EMULATOR;

        NxLogcat.i("Emulator system flag : " + isEmulatorByProperty + ", Real Mobile Cpu Model flag : " + isNotEmulatorByCpuInfo);
        if (isEmulatorByProperty && !isNotEmulatorByCpuInfo) {
            emulTypeName = getEmulatorName();
        }

        return emulTypeName;
    }

    /**
     * Starts from true and turns false only when the Build fields look like real hardware and a
     * baseband is reported. A device with ordinary Build values but no radio version therefore
     * still counts as an emulator.
     */
    public boolean findEmulatorSystemProperty() {
        boolean isEmulator = true;
        boolean isBasic = checkBasic();
        boolean isHasBaseBand = checkBaseBand();

        if (!isBasic) {
            NxLogcat.i("Emulator basic property : " + isBasic + ", baseband : " + isHasBaseBand);
            if (isHasBaseBand) {
                isEmulator = false;
            }
        }

        return isEmulator;
    }

    public boolean checkBasic() {
        boolean result = false;

        {
            boolean isGeneric = false;
            final String fingerprint = Build.FINGERPRINT;
            // A single match of any known SDK or emulator marker in the fingerprint, model,
            // manufacturer, hardware or product marks the build as generic.
            if (fingerprint.startsWith("generic")
                    || Build.MODEL.contains("google_sdk")
                    // Detects Droid4X:
                    || Build.MODEL.toLowerCase().contains("droid4x")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HARDWARE.equals("goldfish")
                    || Build.HARDWARE.equals("vbox86")
                    || Build.PRODUCT.equals("sdk")
                    || Build.PRODUCT.equals("google_sdk")
                    || Build.PRODUCT.equals("sdk_x86")
                    || Build.PRODUCT.equals("vbox86p")) {
                isGeneric = true;
            }

            result = isGeneric;
            if (!isGeneric) {
                // This second test needs both the brand and the device to start with "generic".
                final boolean isGeneric2 = Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic");
                result = isGeneric | isGeneric2;
            }

            if (!result) {
                result = result | "google_sdk".equals(Build.PRODUCT);
            }
        }

        return result;
    }

    public boolean checkBaseBand() {
        String baseband = Build.getRadioVersion();
        NxLogcat.d("base band : " + baseband);
        // A null or empty radio version counts as no baseband.
        return !(baseband == null || baseband.isEmpty());
    }

    public boolean findRealMobileDeviceCpuInfo() {
        boolean isRealMobilePhone = true;
        Map<String, String> map = getCPUInfo();
        String cpuModel = map.get(KEY_CPU_MODEL);
        NxLogcat.i("cpu model : " + cpuModel);

        // Without a cpu model the device is treated as a real one
        if (cpuModel == null || cpuModel.isEmpty()) {
            return isRealMobilePhone;
        }

        // Lower-casing makes the match case-insensitive. "ARMv7 Processor rev 4" becomes "armv7
        // processor rev 4", which contains "arm", so the device counts as real. A model with none
        // of aarch, arm or atom returns false.
        String compareValue = cpuModel.toLowerCase();
        if (compareValue.contains("aarch") || compareValue.contains("arm") || compareValue.contains("atom")) {
            isRealMobilePhone = true;
        } else {
            isRealMobilePhone = false;
        }

        return isRealMobilePhone;
    }

    /**
     * Prefixes are matched with contains, so they may appear anywhere in the package. A package
     * matching none of the four is returned unchanged as the emulator name.
     */
    public String getEmulatorName() {
        String pkgName = getLauncherPackageName();

        if (pkgName.contains(PACKAGE_LAUNCHER_NOX)) {
            pkgName = NAME_EMULATOR_NOX;
        } else if (pkgName.contains(PACKAGE_LAUNCHER_MEMU)) {
            pkgName = NAME_EMULATOR_MEMU;
        } else if (pkgName.contains(PACKAGE_LAUNCHER_LDPLAYER)) {
            pkgName = NAME_EMULATOR_LDPLAYER;
        } else if (pkgName.contains(PACKAGE_LAUNCHER_BLUESTACKS)) {
            pkgName = NAME_EMULATOR_BLUESTACKS;
        }

        return pkgName;
    }

    public String getLauncherPackageName() {
        PackageManager packageManager = NxContextManager.getInstance().getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        // A home intent with the default category resolves to the launcher currently in use.
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentLauncherPackageName = resolveInfo.activityInfo.packageName;
        NxLogcat.i("Launcher Package Name : " + currentLauncherPackageName);

        return  currentLauncherPackageName;
    }

    public Map<String, String> getCPUInfo() {
        Map<String, String> output = new HashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));

            String line;
            while ((line = reader.readLine()) != null) {
                // Each "key : value" line is split on colons, and only the text between the first
                // and second colon becomes the value. Keys are trimmed and spaces become
                // underscores, so "model name" turns into model_name, which is renamed to
                // cpu_model. A repeated key overwrites the earlier entry, so on per-core listings
                // the last core wins.
                String[] data = line.split(":");
                if (data.length > 1) {
                    String key = data[0].trim().replace(" ", "_");
                    if (key.equals("model_name")) key = KEY_CPU_MODEL;

                    String value = data[1].trim();
                    if (key.equals(KEY_CPU_MODEL)) {
                        // Runs of whitespace inside the model are collapsed to single spaces.
                        value = value.replaceAll("\\s+", " ");
                    }

                    output.put(key, value);
                }
            }
        } catch (FileNotFoundException ex) {
            // A read error returns whatever was read so far. An empty map makes
            // findRealMobileDeviceCpuInfo treat the device as real.
            NxLogcat.e("FileNotFoundException : " + ex.getMessage());
        } catch (IOException ex) {
            NxLogcat.e("IOException : " + ex.getMessage());
        } finally {
            if (reader != null) {
                NxUtils.close(reader);
            }

        }

        return output;
    }
}
