package welmefen.fonts;

import java.awt.Font;

import welmefen.util.OptionsInfo;

/**
 * Fonts for a mathvariant: model 2 takes the family from the mapping file's `mathvariant=family` lines.
 */
public class FontBroker {
    private static OptionsInfo mapping = new OptionsInfo("");
    private static int fontModel;

    /**
     * A missing file maps nothing.
     */
    public static void setFontMappingFile(String file) {
        mapping = new OptionsInfo(file);
        mapping.readOptions();
    }

    public static void setFontModel(int model) {
        fontModel = model;
    }

    public static Font getFont(String mathvariant, int pixelSize) {
        String v = mathvariant == null ? "normal" : mathvariant;
        String family = fontModel == 2 ? mapping.getOption(v) : null;
        int style = (v.contains("bold") ? Font.BOLD : 0) | (v.contains("italic") ? Font.ITALIC : 0);
        return new Font(family == null ? Font.SERIF : family, style, pixelSize);
    }
}
