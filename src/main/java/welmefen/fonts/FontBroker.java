package welmefen.fonts;

import java.awt.Font;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Fonts for a mathvariant: model 2 takes the family from the mapping file's `mathvariant=family` lines.
 */
public class FontBroker {
    private static Properties mapping = new Properties();
    private static int fontModel;

    /**
     * A missing file maps nothing.
     */
    public static void setFontMappingFile(String file) {
        Properties p = new Properties();
        try (FileReader in = new FileReader(file, StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
        }
        mapping = p;
    }

    public static void setFontModel(int model) {
        fontModel = model;
    }

    public static Font getFont(String mathvariant, int pixelSize) {
        String v = mathvariant == null ? "normal" : mathvariant;
        String family = fontModel == 2 ? mapping.getProperty(v, Font.SERIF) : Font.SERIF;
        int style = (v.contains("bold") ? Font.BOLD : 0) | (v.contains("italic") ? Font.ITALIC : 0);
        return new Font(family, style, pixelSize);
    }
}
