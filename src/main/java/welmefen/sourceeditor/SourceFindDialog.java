/*
 * Builds a find-and-replace dialog over one text component, and every button press goes through
 * actionPerformed. That method reads both fields, then either hides the dialog, replaces every
 * occurrence, or replaces the selection and moves on through findNext. Searches use offsets into
 * the document's full text, read fresh by text() each time. A match found by findNext becomes the
 * target's selection, and that selection is where the next search starts. Results and failures
 * appear in the label at the bottom.
 */
package welmefen.sourceeditor;

import static welmefen.sourceeditor.SourceEditorKit.*;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import welmefen.resources.Messages;

/**
 * The Find and Replace dialog. It searches the target's text from the selection, down or up.
 */
public class SourceFindDialog extends JDialog implements ActionListener {
	/**
	 * The component that is searched; its selection is both where a search starts and how a match
	 * is shown.
	 */
	private JTextComponent target;
	private JTextField findField = new JTextField(20);
	private JTextField replaceField = new JTextField(20);
	/**
	 * Kept as a field because findNext reads its state; the down button can stay local because the
	 * ButtonGroup makes the two buttons exclusive.
	 */
	private JRadioButton up = button(new JRadioButton(), UP_ACTION);
	/**
	 * A space rather than empty text, so the label keeps a line's height before any message
	 * arrives.
	 */
	private JLabel message = new JLabel(" ");

	public SourceFindDialog(JDialog owner, JTextComponent target) {
		super(owner, Messages.getString("Find"));
		init(target);
	}

	public SourceFindDialog(JFrame owner, JTextComponent target) {
		super(owner, Messages.getString("Find"));
		init(target);
	}

	private void init(JTextComponent target) {
		this.target = target;
		JRadioButton down = button(new JRadioButton(), DOWN_ACTION);
		down.setSelected(true);
		ButtonGroup direction = new ButtonGroup();
		direction.add(up);
		direction.add(down);
		JPanel directions = new JPanel();
		directions.add(up);
		directions.add(down);
		// Labels and fields use matching three-row grids with the same gaps, so each label lines
		// up with its field.
		JPanel labels = new JPanel(new GridLayout(3, 1, 5, 5));
		labels.add(new JLabel(Messages.getString("Find:")));
		labels.add(new JLabel(Messages.getString("Replace with:")));
		labels.add(new JLabel(Messages.getString("Direction:")));
		JPanel fields = new JPanel(new GridLayout(3, 1, 5, 5));
		fields.add(findField);
		fields.add(replaceField);
		fields.add(directions);
		JPanel form = new JPanel(new BorderLayout(5, 5));
		form.add(labels, BorderLayout.WEST);
		form.add(fields);
		JPanel buttons = new JPanel(new GridLayout(4, 1, 5, 5));
		// Only these buttons get this listener; the direction buttons hold state and send nothing.
		for (String command : new String[] { FINDNEXT_ACTION, REPLACE_ACTION, REPLACEALL_ACTION, CANCEL_ACTION }) {
			JButton b = button(new JButton(), command);
			b.addActionListener(this);
			buttons.add(b);
		}
		// Component 0 is the first button added, Find Next, so Enter in a field searches again.
		getRootPane().setDefaultButton((JButton) buttons.getComponent(0));
		JPanel pane = new JPanel(new BorderLayout(10, 10));
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		pane.add(form, BorderLayout.NORTH);
		pane.add(buttons, BorderLayout.EAST);
		pane.add(message, BorderLayout.SOUTH);
		setContentPane(pane);
	}

	/**
	 * Returns its argument with its own type, so a field initializer can create the button in one
	 * expression; the name and action command are both the command string.
	 */
	private static <B extends AbstractButton> B button(B b, String command) {
		b.setText(SourceEditorUtil.label(command));
		b.setActionCommand(command);
		b.setName(command);
		return b;
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand(), what = findField.getText(), with = replaceField.getText();
		if (command.equals(CANCEL_ACTION))
			setVisible(false);
		else if (!what.isEmpty() && command.equals(REPLACEALL_ACTION)) {
			int n = 0;
			// The text is read again after each replacement because the document has changed. The
			// next search starts just past the inserted text, so a replacement containing the
			// search text is not matched again. For example, "a" replaced by "aa" in "a b":
			// replace at 0, giving "aa b", then search from 2, which finds nothing, so n is 1.
			for (int i = text().indexOf(what); i >= 0; i = text().indexOf(what, i + with.length()), n++) {
				target.select(i, i + what.length());
				target.replaceSelection(with);
			}
			// With no occurrence anywhere, findNext finds none either and shows the cannot-find
			// message.
			if (n > 0)
				message.setText(Messages.getString("{0} replaced.", n));
			else
				findNext(what);
		}
		else if (!what.isEmpty()) {
			// Replace changes text only when the selection is exactly the search text, as after a
			// Find Next. The following search starts at the caret after the inserted text.
			if (command.equals(REPLACE_ACTION) && what.equals(target.getSelectedText()))
				target.replaceSelection(with);
			findNext(what);
		}
	}

	private void findNext(String what) {
		String text = text();
		// Going up starts one before the selection start, so the match now selected is not found
		// again; at start 0 this gives -1 and no match. Going down starts at the selection end.
		// Neither direction wraps around.
		int i = up.isSelected() ? text.lastIndexOf(what, target.getSelectionStart() - 1)
				: text.indexOf(what, target.getSelectionEnd());
		if (i < 0) {
			message.setText(Messages.getString("Cannot find \"{0}\".", what));
			return;
		}
		message.setText(" ");
		target.select(i, i + what.length());
		// Makes the match highlight show even though focus is in the dialog, not in the target.
		target.getCaret().setSelectionVisible(true);
	}

	/** The document's text, whose offsets the selection uses. */
	private String text() {
		Document doc = target.getDocument();
		try {
			return doc.getText(0, doc.getLength());
		}
		catch (BadLocationException e) {
			// An unreadable range gives empty text, which every search treats as no match.
			return "";
		}
	}
}
