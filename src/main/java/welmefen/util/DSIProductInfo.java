/*
 * Static holder for values the host hands in. Each value has a setter, and the last value set wins
 * for the whole process. No value is checked here.
 */
package welmefen.util;

/**
 * Settings handed in by the host application.
 */
public class DSIProductInfo {
    /**
     * Starts as the empty string, not null.
     */
    private static String customDir = "";
    /**
     * Both start at 0, so getVersionInfo gives "0.0" until setVersionInfo runs.
     */
    private static int majorVersion, minorVersion;
    /**
     * Stays null until set; CharFilter then reads its built-in char map.
     */
    private static String charMapFile;
    private static String xmVersion;
    private static String imageFileAttr, vAlignAttr;
    private static String licenseSource, secondLicenseSource;

    public static void setXMetaLCustomDir(String dir) {
        customDir = dir;
    }

    public static String getXMetaLCustomDir() {
        return customDir;
    }

    /**
     * The version a license check-out asks for.
     */
    public static void setVersionInfo(int major, int minor) {
        majorVersion = major;
        minorVersion = minor;
    }

    public static String getVersionInfo() {
        // Joined with no padding: 3 and 12 give "3.12".
        return majorVersion + "." + minorVersion;
    }

    public static void setCharMapFile(String file) {
        charMapFile = file;
    }

    public static String getCharMapFile() {
        return charMapFile;
    }

    public static void setXMVersion(String version) {
        xmVersion = version;
    }

    public static String getXMVersion() {
        return xmVersion;
    }

    public static void setImageFileAttr(String value) {
        imageFileAttr = value;
    }

    public static void setVAlignAttr(String value) {
        vAlignAttr = value;
    }

    public static void setLicenseSource(String source) {
        licenseSource = source;
    }

    public static String getLicenseSource() {
        return licenseSource;
    }

    public static void setSecondLicenseSource(String source) {
        secondLicenseSource = source;
    }

    public static String getSecondLicenseSource() {
        return secondLicenseSource;
    }
}
