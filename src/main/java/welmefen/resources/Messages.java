package welmefen.resources;

import java.text.MessageFormat;

/**
 * User interface texts. The keys are the English texts themselves.
 */
public class Messages {

    public static String getString(String key) {
        return key;
    }

    /**
     * Fills {0} in the text with the argument.
     */
    public static String getString(String key, Object arg) {
        return MessageFormat.format(key, new Object[] { arg });
    }
}
