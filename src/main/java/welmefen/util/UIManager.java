/*
 * Sets Swing's look and feel to the platform's, at most once per process.
 */
package welmefen.util;

public class UIManager {
    private static boolean initialized = false;

    /**
     * Sets the platform look and feel, once.
     */
    public static synchronized void initMathFlowLookAndFeel() {
        if (initialized) {
            return;
        }
        // Set before trying, so a failure is not retried and the current look and feel stays.
        initialized = true;
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager
                    .getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
    }
}
