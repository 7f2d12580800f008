/*
 * Static helpers: close a stream and log any IOException instead of throwing it, turn a map into a
 * JSON object string, and format a millisecond timestamp.
 */
package com.callalin.nexonanalyticssdk;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class NxUtils {
    private NxUtils() {}

    public static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ex) {
            NxLogcat.e("IOException : " + ex.getMessage());
        }
    }

    public static String convertMapToString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Gives the time as "YYYY-MM-DDTHH:MM:SS.SSSZ" in UTC, the form of the placeholder it replaces.
     */
    public static String convertToTimeString(long createdTime, boolean isSynced) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The Z in the pattern is literal text, not a zone, so the zone must be UTC for it to
        // hold; for example, 86400123 ms gives 1970-01-02T00:00:00.123Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(createdTime));
    }
}
