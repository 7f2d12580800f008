/*
 * Builds one analytics log entry as a map. createHeaderLog fills session, device and app fields
 * from an NxLogInfo and NxSystemInfo, addBodyLog adds the typed payload, and toString serializes
 * the map. The header holds fixed placeholder texts for the creation time and the sync flag, which
 * fillInLogContents later replaces in the serialized text. createHeaderLog must run first, because
 * addBodyLog writes into the map it creates.
 */
package com.callalin.nexonanalyticssdk;

import java.util.HashMap;
import java.util.Map;

class NxLogCreator {
    private NxLogInfo logInfo;
    private Map<String, Object> log;

    public NxLogCreator(NxLogInfo logInfo) {
        this.logInfo = logInfo;
    }

    public Map<String, Object> createHeaderLog() {
        log = new HashMap<>();
        log.put ("sequenceno", logInfo.getSequenceNo());
        // Example: a current log key of 5 gives the session id N10005.
        log.put ("sessionid", String.format("N%d", logInfo.getCurrentLogKey() + 10000L));
        log.put ("createdate", "YYYY-MM-DDTHH:MM:SS.SSSZ");
        log.put ("timesync", "XXXXX");

        log.put ("ipaddress", logInfo.getClientIPAddress());

        log.put ("currentstep", 4);
        log.put ("uuid2", logInfo.getUuid2());
        log.put ("adid", logInfo.getAdid());
        log.put ("version", "1.0.0");

        log.put ("appversion", logInfo.getAppVersion());
        log.put ("appversioncode", logInfo.getAppVersionCode());
        log.put ("osname", logInfo.getOsName());
        log.put ("osplatform", logInfo.getOsPlatform());
        log.put ("devicename", logInfo.getDeviceName());

        log.put ("countryname", NxSystemInfo.getInstance().getCountryName());
        log.put ("applocale", NxSystemInfo.getInstance().getAppLocale());
        log.put ("appid", logInfo.getAppId());
        log.put ("appplayertype", NxSystemInfo.getInstance().getEmulatorType());
        if (logInfo.getResourceUserIdentifier() != null) {
            log.put ("uuid", logInfo.getResourceUserIdentifier());
        }
        // Game client and user fields are merged last, so any matching keys overwrite the header
        // values above.
        log.putAll (logInfo.getGameClientInfo());

        if (logInfo.getUserInfo() != null) {
            log.putAll (logInfo.getUserInfo());
        }

        return log;
    }

    public boolean addBodyLog(String type, Object object) {
        if (type != null && !type.isEmpty() && object != null) {
            log.put ("type", type);
            log.put (type, object);
            return true;
        }

        return false;
    }

    /**
     * Only the first placeholder of each kind at or after startOffset is replaced. The time is
     * replaced first, and the flag's index is searched afresh because that replacement changes the
     * text length.
     */
    public static void fillInLogContents(int startOffset, StringBuilder log, long createdTime, boolean isSynced) {
        String contents;
        int index = log.indexOf("YYYY-MM-DDTHH:MM:SS.SSSZ", startOffset);
        contents = NxUtils.convertToTimeString(createdTime, isSynced);
        log.replace(index, index + "YYYY-MM-DDTHH:MM:SS.SSSZ".length(), contents);

        index = log.indexOf("XXXXX", startOffset);
        contents = String.valueOf(isSynced);
        log.replace(index, index + "XXXXX".length(), contents);
    }

    public Map<String, Object> getLog() {
        return log;
    }

    @Override
    public String toString() {
        return NxUtils.convertMapToString(log);
    }
}
