package welmefen.util;

import java.util.ArrayList;
import java.util.List;

import welmefen.app.Equation;
import welmefen.schema.Box;

public class EquationUtilities {
    /**
     * The equation's MathML.
     * 
     * @param namespaceType 0 no namespace declaration, 1 the MathML namespace on math (on the prefix when given)
     * @param entityType 0 named entities where the char map names the character, 1 numeric references, 2 characters
     * @param prefix put before every element name when not empty
     * @param indent spaces per level, 0 for one line
     * @param selectionOnly the selected boxes alone, inside math
     */
    public static String getFormattedMathML(Equation eq, int namespaceType, int entityType,
            boolean xmlDeclaration, String prefix, int indent, boolean selectionOnly) {
        String pre = prefix == null || prefix.isEmpty() ? "" : prefix + ":";
        StringBuilder sb = new StringBuilder(xmlDeclaration ? "<?xml version=\"1.0\"?>" + (indent > 0 ? "\n" : "") : "");
        int p = sb.length() + 1 + pre.length() + eq.content.name.length();
        List<Box> kids = eq.root.kids;
        if (selectionOnly)
            eq.root.collect(kids = new ArrayList<Box>());
        eq.content.write(sb, entityType, pre, indent, 0, kids);
        if (namespaceType == 1)
            sb.insert(p, " xmlns" + (pre.isEmpty() ? "" : ":" + prefix) + "=\"http://www.w3.org/1998/Math/MathML\"");
        return sb.toString();
    }
}
