/*
 * A plain holder of header-log values. Its package-private fields are written directly by code in
 * the same package, as the tests do, and read back through the getters. gameClientInfo starts as
 * an empty map, so entries can be put into it at once. userInfo starts null until a map is
 * assigned. The creator tests show the precedence when the header is built: game client entries
 * override same-named header fields, and user info entries override both.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The values of a header log, set by whoever builds it. The user info and the resource user
 * identifier may stay null.
 */
class NxLogInfo {
    long sequenceNo;
    long currentLogKey;
    String clientIPAddress;
    String uuid2;
    String adid;
    String appVersion;
    int appVersionCode;
    String osName;
    String osPlatform;
    String deviceName;
    String appId;
    String resourceUserIdentifier;
    Map<String, Object> gameClientInfo = new HashMap<>();
    Map<String, Object> userInfo;

    public long getSequenceNo() {
        return sequenceNo;
    }

    public long getCurrentLogKey() {
        return currentLogKey;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public String getUuid2() {
        return uuid2;
    }

    public String getAdid() {
        return adid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsPlatform() {
        return osPlatform;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAppId() {
        return appId;
    }

    public String getResourceUserIdentifier() {
        return resourceUserIdentifier;
    }

    public Map<String, Object> getGameClientInfo() {
        return gameClientInfo;
    }

    public Map<String, Object> getUserInfo() {
        return userInfo;
    }
}
