/*
 * Opens help topics as pages named relative to one base URL, in the system browser or in a dialog
 * that shows the HTML. At first the base is the help index page inside the jar, so topics resolve
 * in that page's folder. setHelpURL replaces the base. Any failure in these steps goes to the
 * ErrorMessage window.
 */
package welmefen.util;

import java.awt.Desktop;
import java.awt.Window;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import welmefen.resources.Messages;

/**
 * Opens the help pages: from the documentation folder once it is set, else those in the jar.
 */
public class HelpInfo {
    private static URL base = HelpInfo.class.getResource("/welmefen/help/index.html");
    /**
     * Any value other than 2 uses the dialog.
     */
    private static int helpType = 0;

    /**
     * @param url the documentation folder, as a path or a URL
     */
    public static void setHelpURL(String url) {
        try {
            try {
                // Text that already parses as a URL is kept as it is; anything else is treated as
                // a file path.
                url = new URL(url).toString();
            } catch (MalformedURLException e) {
                url = new File(url).toURI().toString();
            }
            // The trailing slash makes a topic resolve inside the folder: "file:/docs" with
            // "a.html" gives "file:/a.html", but "file:/docs/" gives "file:/docs/a.html".
            base = new URL(url.endsWith("/") ? url : url + "/");
        } catch (MalformedURLException e) {
            ErrorMessage.doErrMessage(e.toString());
        }
    }

    /**
     * @param type 0 for Java help, 2 for HTML help in the browser
     */
    public static void setHelpType(int type) {
        helpType = type;
    }

    public static String getAbsoluteTopicURL() {
        return topicURL("index", "");
    }

    public static void launchHelp(Window owner, String topic, String anchor) {
        try {
            URL url = new URL(topicURL(topic, anchor));
            if (helpType == 2) {
                Desktop.getDesktop().browse(url.toURI());
                return;
            }
            JEditorPane pane = new JEditorPane(url);
            pane.setEditable(false);
            JDialog dialog = new JDialog(owner,
                    Messages.getString("{0} Help", VersionInfo.getProduct()));
            // Each launch creates a new dialog, so closing it disposes it.
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.getContentPane().add(new JScrollPane(pane));
            dialog.setSize(600, 450);
            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        } catch (Exception e) {
            ErrorMessage.doErrMessage(Messages.getString("Cannot open help: {0}", e.toString()));
        }
    }

    private static String topicURL(String topic, String anchor) {
        // For example, topic "edit" with anchor "keys" gives "edit.html#keys".
        String page = topic + ".html" + (anchor.isEmpty() ? "" : "#" + anchor);
        try {
            return new URL(base, page).toString();
        } catch (MalformedURLException e) {
            // If resolving fails the bare page name comes back, and new URL in launchHelp then
            // fails and reports it.
            return page;
        }
    }
}
