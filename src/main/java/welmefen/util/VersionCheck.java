/*
 * The setters collect named report fields in one static map. versionCheck sends them as query
 * parameters to the server named by a system property, but only when sendInterval days have passed
 * since lastSend. It returns the time of a successful send, which the caller keeps and passes back
 * as lastSend. Because the map is shared, a field set once stays in every later report until it is
 * set again.
 */
package welmefen.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import welmefen.xmetal.MathFlowLicense;

/**
 * Reports the product, platform and licence to the version server named by the system property
 * mathflow.versionserver, at most once every sendInterval days.
 */
public class VersionCheck {
    /**
     * Insertion order sets the parameter order; setting a field again replaces its value but keeps
     * its place.
     */
    private static final Map<String, String> fields = new LinkedHashMap<String, String>();

    public static void setDS_Product(String value) {
        fields.put("DS_Product", value);
    }

    public static void setDS_ProdVer(String value) {
        fields.put("DS_ProdVer", value);
    }

    public static void setDS_OS(String value) {
        fields.put("DS_OS", value);
    }

    public static void setDS_OSVer(String value) {
        fields.put("DS_OSVer", value);
    }

    public static void setDS_UserTime(String value) {
        fields.put("DS_UserTime", value);
    }

    public static void setLastSend(String value) {
        fields.put("LastSend", value);
    }

    public static void setSendInterval(int days) {
        // Stored as a decimal string, like every other field.
        fields.put("SendInterval", days + "");
    }

    public static void setMF_HAppVers(String value) {
        fields.put("MF_HAppVers", value);
    }

    public static void setMF_JREVers(String value) {
        fields.put("MF_JREVers", value);
    }

    public static void setMF_EqCount(String value) {
        fields.put("MF_EqCount", value);
    }

    /**
     * The status is sent as a number: the checked-out code, or the error number of the last
     * refusal.
     */
    public static void SetMFLicenseInfo() {
        MathFlowLicense license = MathFlowLicense.getInstance();
        fields.put("MF_LicStatus", license.LicenseStatus(
                welmefen.license.MathFlowLicense.EDITOR_FEATURE) + "");
        fields.put("MF_HostID", license.getHostID());
    }

    /**
     * A null lastSend is always due. With sendInterval 7 the wait is 604,800,000 ms, and the long
     * constant keeps that multiplication from overflowing int. A lastSend that is not a number
     * makes Long.parseLong throw.
     */
    public static boolean shouldSend(String lastSend, int sendInterval) {
        return lastSend == null || System.currentTimeMillis()
                - Long.parseLong(lastSend) >= sendInterval * 86400000L;
    }

    /**
     * @return the time of this send (ms, as a String); null when none was due or it failed
     */
    public static String versionCheck(String lastSend, int sendInterval) {
        String server = System.getProperty("mathflow.versionserver");
        // With no server property nothing is sent, even when a send is due.
        if (server == null || !shouldSend(lastSend, sendInterval)) {
            return null;
        }
        StringBuilder query = new StringBuilder(server);
        // The server value is used as the start of the URL; the first parameter follows '?' and
        // the rest follow '&'.
        char separator = '?';
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Null fields are left out, and values are URL-encoded as UTF-8, so a space becomes
            // '+'.
            if (field.getValue() != null) {
                query.append(separator).append(field.getKey()).append('=').append(
                        URLEncoder.encode(field.getValue(), StandardCharsets.UTF_8));
                separator = '&';
            }
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(query.toString())
                    .openConnection();
            // Connecting and reading each give up after 3 seconds.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            // Only status 200 counts as sent. Any other status, or an IOException, returns null,
            // so the caller keeps its old lastSend and tries again next time.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return System.currentTimeMillis() + "";
            }
        } catch (IOException e) {
        }
        return null;
    }
}
