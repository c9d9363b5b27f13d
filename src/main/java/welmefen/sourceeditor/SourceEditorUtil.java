/*
 * Wires the source editor's Swing parts to one SourceEditorKit. createTextPane must run before the
 * other methods, since each of them reaches the kit and the text through the pane it stores.
 * Menus, the popup and buttons get wrapper actions that call the kit's action of the same name on
 * that pane and follow its enabled state. Formatting and validation work on the pane's whole text
 * and report to the shared status label, and showConfirm checks the pane's changed flag to decide
 * whether to save before closing.
 */
package welmefen.sourceeditor;

import static welmefen.sourceeditor.SourceEditorKit.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import welmefen.resources.Messages;
import welmefen.util.CharFilter;

/**
 * Builds the source editor's text pane, keys, status line, popup menu and buttons, and formats,
 * validates and closes the text for them.
 */
public class SourceEditorUtil {
	/**
	 * Set by createTextPane and null until then.
	 */
	private SourceEditorTextPane textPane;
	/**
	 * A single space keeps the label's height while it shows no message.
	 */
	private JLabel status = new JLabel(" ");

	public SourceEditorUtil(Window owner) {
	}

	public SourceEditorTextPane createTextPane() {
		// Stores the pane for the other methods; calling this again replaces it.
		return textPane = new SourceEditorTextPane(this);
	}

	public SourceEditorTextPane getTextPane() {
		return textPane;
	}

	public void addCrtlKeys() {
		String[] names = { NEW_ACTION, OPEN_ACTION, SAVE_ACTION, SELECT_All_ACTION, FIND_ACTION, UNDO_ACTION,
				REDO_ACTION };
		for (int i = 0; i < names.length; i++) {
			// Keys pair by position with the letters: ctrl N new, O open, S save, A select all, F
			// find, Z undo and Y redo.
			textPane.getInputMap().put(KeyStroke.getKeyStroke("ctrl " + "NOSAFZY".charAt(i)), names[i]);
			// The action map gets the kit's own action, not the labelled wrapper.
			textPane.getActionMap().put(names[i], kit().getActionByName(names[i]));
		}
	}

	public JPanel createStatusPane() {
		JPanel pane = new JPanel(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		pane.add(status);
		return pane;
	}

	public JPopupMenu createJPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		for (String name : new String[] { UNDO_ACTION, REDO_ACTION, SELECT_All_ACTION, FIND_ACTION, FORMAT_ACTION,
				VALIDATE_ACTION })
			menu.add(action(name));
		return menu;
	}

	public JPanel createButtonPanel() {
		JPanel pane = new JPanel();
		pane.add(new JButton(action(FORMAT_ACTION)));
		pane.add(new JButton(action(VALIDATE_ACTION)));
		return pane;
	}

	/** Re-indents the text, one tag or text a line; an element holding only text stays on one line. */
	public void writePrettyPrintedString() {
		List<String> tokens = new ArrayList<>();
		// Tokens are tags (an unclosed tag runs to the next < or the end) or runs of text; text
		// that is only whitespace is dropped, and every other token is trimmed.
		Matcher m = Pattern.compile("<[^<>]*>?|[^<]+").matcher(textPane.getText());
		while (m.find())
			if (!m.group().isBlank())
				tokens.add(m.group().trim());
		StringBuilder out = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String s = tokens.get(i);
			// An opening tag: not a closing tag, processing instruction, comment or declaration,
			// and not self-closing; <mi> matches and <mspace/> does not.
			boolean open = s.matches("<[^/?!]([^>]*[^/])?>");
			// Closing tags move out one level before they are written, and an unmatched closer
			// cannot push the depth below zero.
			if (s.startsWith("</"))
				depth = Math.max(0, depth - 1);
			out.append("\n").append("  ".repeat(depth)).append(s);
			// An opening tag followed by text and then a closing tag is joined onto one line, as
			// in <mi>x</mi>, and the depth is left unchanged.
			if (open && i + 2 < tokens.size() && !tokens.get(i + 1).startsWith("<")
					&& tokens.get(i + 2).startsWith("</"))
				out.append(tokens.get(++i)).append(tokens.get(++i));
			else if (open)
				depth++;
		}
		// Highlights from an earlier validation would no longer line up with the new text.
		textPane.getHighlighter().removeAllHighlights();
		textPane.selectAll();
		// The whole text is replaced in the same document, so the change passes through its undo
		// listeners.
		textPane.replaceSelection(out.toString().trim());
		textPane.setCaretPosition(0);
	}

	/** Parses the text; the first error's line is highlighted and the error shown in the status line. */
	public void validateHighlightText() {
		Highlighter highlighter = textPane.getHighlighter();
		highlighter.removeAllHighlights();
		try {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Stops the parser loading an external DTD; a parser that does not recognise this
				// feature throws, and the outer catch shows that error.
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The DefaultHandler ignores every event, so only well-formedness is checked.
				factory.newSAXParser().parse(new InputSource(new StringReader(CharFilter.filterIn(textPane.getText()))),
						new DefaultHandler());
				status.setText(Messages.getString("The MathML is well-formed."));
			}
			catch (SAXParseException e) {
				status.setText(Messages.getString("Line {0}: ", e.getLineNumber()) + e.getMessage());
				Element root = textPane.getDocument().getDefaultRootElement();
				Element line = root.getElement(Math.max(0, Math.min(e.getLineNumber(), root.getElementCount()) - 1));
				// Subtracting one from the end offset leaves the line's newline out of the
				// highlight.
				highlighter.addHighlight(line.getStartOffset(), line.getEndOffset() - 1,
						new DefaultHighlighter.DefaultHighlightPainter(Color.pink));
			}
		}
		catch (Exception e) {
			// Any other failure, including parser setup, is shown as it is.
			status.setText(e.toString());
		}
	}

	/** Closes the window, first asking to save a changed text. */
	public void showConfirm(Window window) {
		// Unchanged text closes the window at once.
		if (textPane.isChanged()) {
			int answer = JOptionPane.showConfirmDialog(window, Messages.getString("Save the changed text?"),
					Messages.getString("Save"), JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes saves first, No closes without saving, and Cancel or closing the dialog leaves
			// the window open.
			if (answer == JOptionPane.YES_OPTION) {
				run(SAVE_ACTION);
				// A cancelled or failed save keeps the window open.
				if (textPane.isChanged())
					return;
			}
			else if (answer != JOptionPane.NO_OPTION)
				return;
		}
		window.dispose();
	}

	/** The kit's action of that name, labelled in words, run on the text pane wherever the focus is. */
	Action action(String name) {
		Action kitAction = kit().getActionByName(name);
		// A separate action, so the menu shows the spaced label while the kit's action keeps its
		// own name.
		Action action = new AbstractAction(label(name)) {
			public void actionPerformed(ActionEvent e) {
				run(name);
			}
		};
		action.setEnabled(kitAction.isEnabled());
		// Keeps the wrapper's enabled state in step with later changes to the kit action.
		kitAction.addPropertyChangeListener(e -> action.setEnabled(kitAction.isEnabled()));
		return action;
	}

	/** "SaveAs" gives "Save As". */
	static String label(String name) {
		// A space goes between each lower-case letter and a capital that follows it, and the
		// result is looked up as a message key.
		return Messages.getString(name.replaceAll("(?<=[a-z])(?=[A-Z])", " "));
	}

	private void run(String name) {
		// The event's source is always the text pane, so the kit action works on it even when a
		// menu or button has the focus.
		kit().getActionByName(name).actionPerformed(new ActionEvent(textPane, ActionEvent.ACTION_PERFORMED, name));
	}

	private SourceEditorKit kit() {
		return (SourceEditorKit) textPane.getEditorKit();
	}
}
