/*
 * Operating system and Java details, read from system properties when the class loads.
 */
package welmefen.util;

public class SystemInfo {
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_VERSION = System.getProperty("os.version");
    public static final String JAVA_VERSION = System.getProperty("java.version");
}
