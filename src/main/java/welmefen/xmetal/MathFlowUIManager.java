/*
 * Holds geometry and a count of open windows, shared by all editor frames through static fields.
 * The first editor shown uses the stored size and location as they are. Each later one is moved by
 * an offset first, and the offset changes sign when a window would leave the screen, so windows
 * cascade and bounce between the edges. When the count drops back to zero, the frame being hidden
 * writes its export options.
 */
package welmefen.xmetal;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

public class MathFlowUIManager {
    /**
     * Raised by notifyEditorShown and lowered by notifyEditorHidden.
     */
    private static int numEditors = 0;
    private static boolean dimUpdated = false;
    /**
     * The sign of each offset flips whenever a window is clamped to a screen edge.
     */
    private static int xoffset = 15, yoffset = 15;
    public static Dimension size = new Dimension();
    public static Point location = new Point();
    private static Dimension screenSize = Toolkit.getDefaultToolkit()
            .getScreenSize();

    public static void notifyEditorShown(MathFlowJFrame mfjf) {
        if (numEditors > 0) {
            updateCascadingLocation();
            mfjf.setSize(size.width, size.height);
            mfjf.setLocation(location.x, location.y);
        } else {
            mfjf.setSize(size.width, size.height);
            mfjf.setLocation(location.x, location.y);
        }
        numEditors++;
    }

    public static void notifyEditorHidden(MathFlowJFrame mfjf) {
        numEditors--;

        //save dimensions when the last editor is closed
        if (numEditors == 0) {
            mfjf.writeExportOptions();
        }
    }

    public static void setSize(Dimension dimSize) {
        // Copies the argument, so later changes to the caller's object do not affect the stored
        // value.
        size = new Dimension(dimSize);
        dimUpdated = true;
    }

    public static void setLocation(Point pt) {
        location = new Point(pt);
        dimUpdated = true;
    }

    public static boolean isDimensionUpdated() {
        return dimUpdated;
    }

    /**
     * Example: on a 1280-wide screen with width 600, x=670 and xoffset 15, x becomes 685. Since
     * 685+600 exceeds 1280, x is clamped to 680 and xoffset becomes -15, so the next window is
     * placed at 665.
     */
    private static void updateCascadingLocation() {
        MathFlowUIManager.location.x += xoffset;
        MathFlowUIManager.location.y += yoffset;

        if (MathFlowUIManager.location.x < 0) {
            MathFlowUIManager.location.x = 0;
            xoffset = -xoffset;
        }
        if (MathFlowUIManager.location.y < 0) {
            MathFlowUIManager.location.y = 0;
            yoffset = -yoffset;
        }
        if (MathFlowUIManager.location.x + MathFlowUIManager.size.width > screenSize.width) {
            MathFlowUIManager.location.x = screenSize.width
                    - MathFlowUIManager.size.width;
            xoffset = -xoffset;
        }
        if (MathFlowUIManager.location.y + MathFlowUIManager.size.height > screenSize.height) {
            MathFlowUIManager.location.y = screenSize.height
                    - MathFlowUIManager.size.height;
            yoffset = -yoffset;
        }
    }
}
