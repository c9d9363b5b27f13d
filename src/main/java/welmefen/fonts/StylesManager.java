package welmefen.fonts;

import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welmefen.util.ApplicationInfo;

/**
 * Named styles (`name=attributes` lines in styles.opt in the preferences folder), applied by class.
 */
public class StylesManager {
    private static final Pattern TAG = Pattern.compile("<[\\w:.-]+[^>]*?\\sclass\\s*=\\s*(['\"])(.*?)\\1[^>]*?(?=/?>)");
    private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(['\"]).*?\\2");
    private static Properties styles;

    public static void readStyles() {
        Properties p = new Properties();
        try (FileReader in = new FileReader(ApplicationInfo.getPrefDir() + "styles.opt", StandardCharsets.UTF_8)) {
            p.load(in);
        } catch (IOException e) {
        }
        styles = p;
    }

    /**
     * Adds to each element the attributes of the styles its class names, unless the element has them.
     */
    public static String resolveNamedStyles(String mathml) {
        if (styles == null)
            readStyles();
        Matcher m = TAG.matcher(mathml);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String tag = m.group();
            for (String name : m.group(2).trim().split("\\s+")) {
                Matcher a = ATTR.matcher(styles.getProperty(name, ""));
                while (a.find())
                    if (!Pattern.compile("\\s" + Pattern.quote(a.group(1)) + "\\s*=").matcher(tag).find())
                        tag += " " + a.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(tag));
        }
        m.appendTail(out);
        return out.toString();
    }
}
