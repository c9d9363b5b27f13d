/*
 * Keeps one shared window for error messages. It is created on the first message and appended to
 * after that. closeErrorWindow disposes it, so the next message builds a fresh, empty window.
 */
package welmefen.util;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import welmefen.resources.Messages;

/**
 * The program's error window: one non-modal window listing the messages.
 */
public class ErrorMessage {
    private static JFrame window;
    private static JTextArea messages;

    public static synchronized void doErrMessage(String text) {
        if (window == null) {
            window = new JFrame(Messages.getString("{0} Messages", VersionInfo.getProduct()));
            messages = new JTextArea(8, 40);
            messages.setEditable(false);
            window.getContentPane().add(new JScrollPane(messages), BorderLayout.CENTER);
            window.pack();
        }
        // Each message gets its own line, and setVisible brings back a window the user has closed.
        messages.append(text + "\n");
        window.setVisible(true);
    }

    public static synchronized void closeErrorWindow() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }
}
