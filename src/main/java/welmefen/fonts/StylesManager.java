package welmefen.fonts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welmefen.util.ApplicationInfo;
import welmefen.util.OptionsInfo;

/**
 * Named styles (`name=attributes` lines in styles.opt in the preferences folder), applied by class.
 */
public class StylesManager {
    private static final Pattern TAG = Pattern.compile("<[\\w:.-]+[^>]*?\\sclass\\s*=\\s*(['\"])(.*?)\\1[^>]*?(?=/?>)");
    private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(['\"]).*?\\2");
    private static OptionsInfo styles;

    public static void readStyles() {
        styles = new OptionsInfo(ApplicationInfo.getPrefDir() + "styles.opt");
        styles.readOptions();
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
                String style = styles.getOption(name);
                Matcher a = ATTR.matcher(style == null ? "" : style);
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
