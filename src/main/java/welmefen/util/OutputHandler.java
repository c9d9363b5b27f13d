/*
 * Frame whose read-only text area collects the text passed to print, using the given background
 * and title.
 */
package welmefen.util;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window that shows printed text.
 */
public class OutputHandler extends JFrame {
    private final JTextArea text = new JTextArea();

    public OutputHandler(Color background, String title) {
        super(title);
        text.setBackground(background);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void print(String s) {
        // Adds no line break; callers include their own.
        text.append(s);
    }
}
