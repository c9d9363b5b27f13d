package welmefen.sourceeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import welmefen.resources.Messages;
import welmefen.util.HelpInfo;

/**
 * This class is responsible for setting the editor actions.
 */
public class SourceEditorKit extends StyledEditorKit {
	/** Protected Static Instance Data */

	protected static UndoManager undoManager;
	/**
	 * Static, so every kit and every editor window shares one undo history and one pair of
	 * undo/redo actions. Each new kit replaces the undo manager.
	 */
	protected static UndoAction undoAct;
	protected static RedoAction redoAct;
	protected static SourceFindDialog find = null;

	/** This hashmap is used for storing all the actions.*/
	private HashMap actions;
	static SaveAsAction saveAsAct;
	/**
	 * Set only when a file is opened. Until then, Save falls through to Save As.
	 */
	static File saveFile;

	/** Public Static Final Instance Data */

	public static final String SELECT_All_ACTION = "SelectAll";
	public static final String FORMAT_ACTION = "Format";
	public static final String VALIDATE_ACTION = "Validate";
	public static final String FIND_ACTION = "Find";
	public static final String UNDO_ACTION = "Undo";
	public static final String REDO_ACTION = "Redo";
	public static final String NEW_ACTION = "New";
	public static final String OPEN_ACTION = "Open";
	public static final String SAVE_AS_ACTION = "SaveAs";
	public static final String SAVE_ACTION = "Save";
	public static final String HELP_ACTION = "Help";
	public static final String UP_ACTION = "Up";
	public static final String DOWN_ACTION = "Down";
	public static final String REPLACE_ACTION = "Replace";
	public static final String REPLACEALL_ACTION = "ReplaceAll";
	public static final String FINDNEXT_ACTION = "FindNext";
	public static final String CANCEL_ACTION = "Cancel";
	public static final String OK_ACTION = "OK";

	/** Private Static Final Instance Data */

	/** Our array of default actions */
	private static final Action[] defaultActions = { new NewAction(), new OpenAction(), new SaveAsAction(),
			new SaveAction(), new SelectAllAction(), new FindAction(), new FormatAction(), new ValidateAction(),
			new UndoAction(), new RedoAction(), new HelpAction() };

	/** Constructor */
	public SourceEditorKit() {
		// The undo manager is created before the actions are looked up. The undo and redo actions
		// read it as soon as their state is refreshed.
		SourceEditorKit.undoManager = new UndoManager();
		// call the method to create a hashmap of actions - this makes searching for specific
		// actions to get much quicker
		createActionTable();

		// initialize our undo and redo action
		SourceEditorKit.undoAct = (UndoAction) getActionByName(SourceEditorKit.UNDO_ACTION);
		SourceEditorKit.redoAct = (RedoAction) getActionByName(SourceEditorKit.REDO_ACTION);
		//initialize our saveAsAct
		saveAsAct = (SaveAsAction) getActionByName(SAVE_AS_ACTION);
	}

	/**
	 * Fetches the commands that are supported by the
	 * text editor kit.  Since the JTextComponent will
	 * need to exchange similar information with all of
	 * it's registered EditorKit instances, it is
	 * beneficial to abstract the necessary commands
	 * that all kits should support.  By using this
	 * abstraction, the working pairs (i.e. View
	 * and corresponding ViewFactory) can be
	 * developed in parallel and easily exchanged
	 * during runtime.
	 * 
	 * @return the set of actions
	 */
	public Action[] getActions() {
		// augmentList lets an action in defaultActions replace an inherited action of the same
		// name.
		return TextAction.augmentList(super.getActions(), defaultActions);
	}

	/** Get the actions by name and we can avoid searching through the array. */
	public Action getActionByName(String name) {
		// Returns null for a name with no action in the table.
		return (Action) actions.get(name);
	}

	/** Get the undo manager to undo all actions */
	public UndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Keys are each action's NAME value, so an inherited action and a default action with the same
	 * name share one entry.
	 */
	private void createActionTable() {
		actions = new HashMap();
		//get an array of all the actions
		Action[] acts = getActions();
		//add all the actions to the hashmap and place them in respect with their names
		for (int i = 0; i < acts.length; i++) {
			Action a = acts[i];
			actions.put(a.getValue(Action.NAME), a);
		}
	}

	/** This class records edits for undo and refreshes the undo and redo actions */
	public static class MyUndoableEditListener implements UndoableEditListener {
		/**
		 * Relies on a SourceEditorKit having been built. Before that, undoAct and redoAct are
		 * null.
		 */
		public void undoableEditHappened(UndoableEditEvent e) {
			undoManager.addEdit(e.getEdit());
			undoAct.updateUndoState();
			redoAct.updateRedoState();
		}
	}

	/* ******************************************************************* */
	/* *********** Public Static Classes for the Actions ***************** */
	/* ******************************************************************* */

	public static class HelpAction extends TextAction {

		public HelpAction() {
			super(HELP_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);

			// Help opens over the window holding the text component, also when an applet holds it.
			HelpInfo.launchHelp(SwingUtilities.getWindowAncestor(target), "O7711", "");
		}
	}

	public static class RedoAction extends TextAction {

		public RedoAction() {
			super(REDO_ACTION);
			// Stays disabled until the undo manager has an edit that can be redone.
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// A failed redo is ignored. Both actions are refreshed either way, so their
				// enabled state follows the manager.
				undoManager.redo();
			}
			catch (CannotRedoException ex) {}
			updateRedoState();
			undoAct.updateUndoState();
		}

		protected void updateRedoState() {
			if (undoManager.canRedo()) {
				setEnabled(true);
				// The name is set back to the same constant in both branches. The action keeps the
				// name it is looked up by.
				putValue(Action.NAME, REDO_ACTION);
			}
			else {
				setEnabled(false);
				putValue(Action.NAME, REDO_ACTION);
			}
		}
	}

	public static class UndoAction extends TextAction {

		public UndoAction() {
			super(UNDO_ACTION);
			// Stays disabled until the first undoable edit arrives.
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// A failed undo is ignored. Both actions are refreshed either way.
				undoManager.undo();
			}
			catch (CannotUndoException ex) {}
			updateUndoState();
			redoAct.updateRedoState();
		}

		protected void updateUndoState() {
			if (undoManager.canUndo()) {
				setEnabled(true);
				putValue(Action.NAME, UNDO_ACTION);
			}
			else {
				setEnabled(false);
				putValue(Action.NAME, UNDO_ACTION);
			}
		}
	}

	public static class FindAction extends TextAction {
		private JApplet ownerApplet;
		private Component hostFrame;
		private Window window;

		public FindAction() {
			super(FIND_ACTION);
		}

		/**
		 * The operation to perform when this action is triggered.
		 *
		 * @param e  the action event
		 */
		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			Container comp = target.getTopLevelAncestor();
			Rectangle compBounds = null;
			Rectangle rect = null;
			// An applet's bounds are relative to its container. The applet's screen location is
			// added when the dialog is placed below.
			if (comp instanceof JApplet) { // If the component is an applet, its bounds need to be checked
				// differently than if it is in a window or frame
				ownerApplet = (JApplet) comp;
				hostFrame = ownerApplet.getParent();
				while (!(hostFrame instanceof Window) && (hostFrame != null)) {
					hostFrame = hostFrame.getParent();
				}
				window = (Window) hostFrame;
				compBounds = ownerApplet.getBounds();
			}
			if (comp instanceof JDialog) {
				// The find dialog is static and built only once. On later calls from a dialog or
				// frame, compBounds stays null, so it reopens where it was left.
				if (find == null) {
					compBounds = comp.getBounds();
					find = new SourceFindDialog((JDialog) comp, target);
				}
			}
			else if (comp instanceof JFrame) {
				if (find == null) {
					compBounds = comp.getBounds();
					find = new SourceFindDialog((JFrame) comp, target);
				}
			}
			else {
				if (find == null) {
					// Without a dialog or frame owner, the find dialog gets a new hidden frame as
					// its owner.
					find = new SourceFindDialog(new JFrame(), target);
				}
			}

			// pack() runs first so the bounds used for centring reflect the dialog's real size.
			find.pack();
			rect = find.getBounds();

			// These calculations position the dialog relative to its
			// parent frame, when possible. 
			if (compBounds != null) {
				if ((ownerApplet != null) && !(window.getClass().getName().equals("sun.applet.AppletViewer"))) { //$NON-NLS-1$
					Point loc = ownerApplet.getLocationOnScreen();
					// Centres the dialog over its owner. For example, an owner at x=100 and width
					// 600 with a dialog width of 200 gives x = 100 + (600-200)/2 = 300.
					find.setLocation(loc.x + (compBounds.x + ((compBounds.width - rect.width) / 2)), loc.y
							+ (compBounds.y + ((compBounds.height - rect.height) / 2)));
				}
				else {
					find.setLocation(compBounds.x + ((compBounds.width - rect.width) / 2),
							compBounds.y + ((compBounds.height - rect.height) / 2));
				}
			}
			find.setVisible(true);
		}
	}

	public static class ValidateAction extends TextAction {

		public ValidateAction() {
			super(VALIDATE_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			Document doc = target.getDocument();
			// Only a SourceStyledDocument can be validated. Any other document is left unchanged.
			if (doc instanceof SourceStyledDocument) {
				((SourceStyledDocument) doc).getEditorUtil().validateHighlightText();

			}
		}
	}

	public static class FormatAction extends TextAction {

		public FormatAction() {
			super(FORMAT_ACTION);

		}

		public void actionPerformed(ActionEvent e) {

			JTextComponent target = getTextComponent(e);
			if (target.getDocument() instanceof SourceStyledDocument) {
				((SourceStyledDocument) target.getDocument()).writePrettyPrintedString();
			}
		}
	}

	public static class SelectAllAction extends TextAction {
		SelectAllAction() {
			super(SELECT_All_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			if (target != null) {
				target.requestFocusInWindow();
				Document doc = target.getDocument();
				// The caret is placed at 0, then moved to the end, which selects the whole
				// document.
				target.setCaretPosition(0);
				target.moveCaretPosition(doc.getLength());
			}

		}
	}

	public static class SaveAction extends TextAction {
		public SaveAction() {
			super(SAVE_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			Container c = target.getTopLevelAncestor();
			FileWriter out = null;
			// Writes through a FileWriter, which uses the platform default encoding.
			if (saveFile != null) {
				try {
					out = new FileWriter(saveFile);
					target.write(out);
				}
				catch (IOException ex) {
					JOptionPane.showMessageDialog(c, Messages.getString("File Not Saved"), Messages
							.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}
				finally {
					if (out != null) {
						try {
							out.close();
						}
						catch (IOException x) {}
					}
				}
			}
			else {
				// With no file opened yet, Save shows the Save As chooser.
				saveAsAct.actionPerformed(e);
			}
		}
	}

	public static class SaveAsAction extends TextAction {
		public SaveAsAction() {
			super(SAVE_AS_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			Container c = target.getTopLevelAncestor();
			JFileChooser fileChooser = new JFileChooser();
			int returnVal = fileChooser.showSaveDialog(c);
			// A cancelled chooser or no selected file leaves everything unchanged.
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			if (file == null) {
				return;
			}
			FileWriter out = null;
			try {
				out = new FileWriter(file);
				target.write(out);
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(c, Messages.getString("File Not Saved"), Messages //$NON-NLS-1$
						.getString("Error"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException x) {}
				}
			}
		}
	}

	public static class OpenAction extends TextAction {

		public OpenAction() {
			super(OPEN_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextPane target = (JTextPane) getTextComponent(e);
			Container c = target.getTopLevelAncestor();
			JFileChooser fileChooser = new JFileChooser();
			int returnVal = fileChooser.showOpenDialog(c);
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			if (file == null) {
				return;
			}
			FileReader in = null;
			try {
				in = new FileReader(file);
				// read() replaces the pane's document with the file's contents.
				target.read(in, null);
				// Recorded only once read, so a later Save never writes over a file that failed to open.
				saveFile = file;
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(c, Messages.getString("File Not Found"), Messages.getString("Error"),
						JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
			finally {
				if (in != null) {
					try {
						in.close();
					}
					catch (IOException x) {}

				}

			}
		}
	}

	public static class NewAction extends TextAction {
		NewAction() {
			super(NEW_ACTION);
		}

		public void actionPerformed(ActionEvent e) {
			JTextComponent target = getTextComponent(e);
			if (target != null) {
				Document doc = target.getDocument();
				try {
					// Removes the whole text. The file recorded by Open stays, so Save still
					// targets it.
					doc.remove(0, doc.getLength());
					target.requestFocusInWindow();
				}
				catch (BadLocationException ex) {
					JOptionPane.showMessageDialog(target, Messages
							.getString("Could not clear the text in the text pane."),
							Messages.getString("Operation Failed"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				}

			}
		}
	}

}
