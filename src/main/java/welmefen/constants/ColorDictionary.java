/*
 * Turns colour text into an AWT Color: the sixteen HTML names are looked up, and hex forms are
 * expanded and parsed.
 */
package welmefen.constants;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

public class ColorDictionary {
    /**
     * NAMES and RGB are parallel lists, so the name at index i has the value at index i.
     */
    private static final List<String> NAMES = Arrays.asList("black", "silver", "gray", "white", "maroon",
            "red", "purple", "fuchsia", "green", "lime", "olive", "yellow", "navy", "blue", "teal", "aqua");
    private static final int[] RGB = { 0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000,
            0x800080, 0xFF00FF, 0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF };

    /**
     * #rgb, #rrggbb or one of the sixteen HTML colour names; null for anything else.
     */
    public static Color resolveColor(String text) {
        if (text == null)
            return null;
        // Trimming and lowercasing make " Red " and "RED" match the lowercase names.
        String s = text.trim().toLowerCase();
        if (NAMES.contains(s))
            return new Color(RGB[NAMES.indexOf(s)]);
        // Short hex is doubled digit by digit, so "#abc" becomes "#aabbcc".
        s = s.replaceAll("^#(\\p{XDigit})(\\p{XDigit})(\\p{XDigit})$", "#$1$1$2$2$3$3");
        return s.matches("#\\p{XDigit}{6}") ? new Color(Integer.parseInt(s.substring(1), 16)) : null;
    }
}
