/*
 * Checks resolveColor: a three-digit form doubles each digit (#f00 gives 0xFF0000), six digits are
 * read directly, the name Teal resolves, and five digits, the name orange or null give null.
 */
package welmefen.constants;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorDictionaryTest {
    @Test
    void hexFormsAndNames() {
        assertEquals(new Color(0xFF0000), ColorDictionary.resolveColor("#f00"));
        assertEquals(new Color(0x12AB34), ColorDictionary.resolveColor("#12ab34"));
        assertEquals(new Color(0x008080), ColorDictionary.resolveColor("Teal"));
        assertNull(ColorDictionary.resolveColor("#12345"));
        assertNull(ColorDictionary.resolveColor("orange"));
        assertNull(ColorDictionary.resolveColor(null));
    }
}
