/*
 * Fixed product name, version and release strings.
 */
package welmefen.util;

public class VersionInfo {

    public static String getProduct() {
        return "MathFlow";
    }

    public static String getVersion() {
        return "1.0";
    }

    public static String getRelease() {
        return ".0";
    }
}
