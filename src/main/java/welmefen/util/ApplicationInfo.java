package welmefen.util;

import java.io.File;

/**
 * Where the program keeps its preferences: a folder in the user's home directory.
 */
public class ApplicationInfo {
    public static final String FILE_SEPARATOR = File.separator;
    private static String userHome = System.getProperty("user.home");

    public static void setUserHomeDirectory(String dir) {
        userHome = dir;
    }

    public static String getPrefDir() {
        return userHome + FILE_SEPARATOR + ".mathflow" + FILE_SEPARATOR;
    }

    /**
     * The editor's options file in the preferences folder.
     */
    public static String getPrefFileName() {
        return "editor.opt";
    }

    /**
     * The host integration's options file in the preferences folder.
     */
    public static String getHostPrefFileName() {
        return "host.opt";
    }
}
