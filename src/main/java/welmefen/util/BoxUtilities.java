package welmefen.util;

/**
 * Sizes between the screen's 72 dpi points and the equation's internal units (pixels at 96 dpi).
 */
public class BoxUtilities {
    public static int screenToInternalDPI(int size) {
        return Math.round(size * 96 / 72f);
    }

    public static int internalToScreenDPI(int size) {
        return Math.round(size * 72 / 96f);
    }
}
