/*
 * Turns named entities in text into hexadecimal numeric references, and finds an entity name for a
 * code point. Both use one table built by load, which runs before every lookup. load reads again
 * only when the char map file's path or modification time changes. When no file is set, or the
 * path is not a file, load reads the charmap.txt resource next to this class.
 */
package welmefen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welmefen.resources.Messages;

/**
 * Named entities by the char map: the file set in DSIProductInfo when it exists, else the shipped one.
 */
public class CharFilter {
    /**
     * Skips the five XML predefined entities, so for example &amp; stays as it is; group 1 is the
     * entity name.
     */
    private static final Pattern ENTITY = Pattern.compile("&(?!(?:amp|lt|gt|quot|apos);)([A-Za-z]\\w*);");
    private static Map<String, Integer> codes;
    private static Map<Integer, String> names;
    private static String loadedKey;

    /**
     * Named entities to numeric references; unknown names stay.
     */
    public static String filterIn(String text) {
        load();
        Matcher m = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Integer c = codes.get(m.group(1));
            // An unknown name puts the whole match back through $0. A known code such as 945
            // becomes "&#x3B1;", with the hex in upper case.
            m.appendReplacement(out, c == null ? "$0" : "&#x" + Integer.toHexString(c).toUpperCase() + ";");
        }
        m.appendTail(out);
        return out.toString();
    }

    public static String getEntityName(int codePoint) {
        load();
        return names.get(codePoint);
    }

    private static synchronized void load() {
        String name = DSIProductInfo.getCharMapFile();
        File file = name == null ? null : new File(name);
        // The key joins the path and modification time, so editing the file triggers a reload; the
        // empty key stands for the resource.
        String key = file != null && file.isFile() ? name + file.lastModified() : "";
        // loadedKey starts as null, so the first call always loads.
        if (key.equals(loadedKey))
            return;
        Map<String, Integer> c = new HashMap<>();
        Map<Integer, String> n = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(key.isEmpty()
                ? CharFilter.class.getResourceAsStream("charmap.txt") : new FileInputStream(file),
                StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] p = line.trim().split("\\s+");
                // Only lines with exactly a name and 1 to 6 hex digits count; all other lines are
                // skipped.
                if (p.length == 2 && p[1].matches("[0-9A-Fa-f]{1,6}")) {
                    c.put(p[0], Integer.parseInt(p[1], 16));
                    // When several names share a code, the first name in the file is kept for
                    // reverse lookup.
                    n.putIfAbsent(Integer.parseInt(p[1], 16), p[0]);
                }
            }
        } catch (IOException e) {
            System.err.println(Messages.getString("Cannot read the char map {0}", name));
        }
        // Whole new maps replace the old ones, with the key last; after a read error the lines
        // read so far are kept.
        codes = c;
        names = n;
        loadedKey = key;
    }
}
