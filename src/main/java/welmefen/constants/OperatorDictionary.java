package welmefen.constants;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import welmefen.resources.Messages;

/**
 * Operator spacing in em, from a file of `operator form lspace rspace` lines.
 */
public class OperatorDictionary {
    private static Map<String, float[]> spacing = new HashMap<>();

    public static void setOpDictFile(String file) {
        Map<String, float[]> s = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                String[] p = line.trim().split("\\s+");
                if (p.length == 4)
                    s.put(p[0] + " " + p[1], new float[] { Float.parseFloat(p[2]), Float.parseFloat(p[3]) });
            }
        } catch (IOException | RuntimeException e) {
            System.err.println(Messages.getString("Cannot read the operator dictionary {0}", file));
        }
        spacing = s;
    }

    /**
     * {lspace, rspace}: the file's entry, else a thick space each side of an infix operator.
     */
    public static float[] getSpacing(String op, String form) {
        float[] f = spacing.get(op + " " + form);
        if (f != null)
            return f.clone();
        return "infix".equals(form) ? new float[] { 5 / 18f, 5 / 18f } : new float[2];
    }
}
