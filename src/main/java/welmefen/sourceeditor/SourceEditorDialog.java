package welmefen.sourceeditor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import welmefen.resources.Messages;
import welmefen.util.UIManager;

/**
 * Main application class that represents a dialog view of the SourceEditor.
 */
public class SourceEditorDialog extends JDialog {
	/**
	 * Read by init(), so every constructor must assign these fields before calling init().
	 * Constructors without these arguments leave mathml null and both flags false.
	 */
	private String mathml;
	SourceEditorUtil editorUtil;
	private boolean prettyPrint;
    private boolean validate;

	/** Constructor */
	public SourceEditorDialog(Dialog ownerDialog, String title, boolean modal, String mathml, boolean prettyPrint,
			boolean validate) throws HeadlessException {
		// Assign the fields before init(), which builds the panel from them.
		super(ownerDialog, title, modal);
		this.mathml = mathml;
		this.validate = validate;
		this.prettyPrint = prettyPrint;
		init();
	}

	/** Constructor */
	public SourceEditorDialog(Dialog ownerDialog, String title, boolean modal) throws HeadlessException {
		super(ownerDialog, title, modal);
		init();
	}

	/** Constructor */
	public SourceEditorDialog(Frame ownerFrame, String title, boolean modal, String mathml,
			boolean prettyPrint, boolean validate) throws HeadlessException {
		super(ownerFrame, title, modal);
		this.mathml = mathml;
		this.validate = validate;
		this.prettyPrint = prettyPrint;
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog()
     */
	public SourceEditorDialog() throws HeadlessException {
		// Every constructor ends in init(), so each one builds the same content, menu and close
		// handling.
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Dialog)
     */
	public SourceEditorDialog(Dialog ownerDialog) throws HeadlessException {
		super(ownerDialog);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Dialog, boolean)
     */
	public SourceEditorDialog(Dialog ownerDialog, boolean modal) throws HeadlessException {
		super(ownerDialog, modal);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Frame)
     */
	public SourceEditorDialog(Frame ownerFrame) throws HeadlessException {
		super(ownerFrame);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Frame, boolean)
     */
	public SourceEditorDialog(Frame ownerFrame, boolean modal) throws HeadlessException {
		super(ownerFrame, modal);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Dialog, java.lang.String)
     */
	public SourceEditorDialog(Dialog ownerDialog, String title) throws HeadlessException {
		super(ownerDialog, title);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Frame, java.lang.String)
     */
	public SourceEditorDialog(Frame ownerFrame, String title) throws HeadlessException {
		super(ownerFrame, title);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Dialog, java.lang.String, boolean, java.awt.GraphicsConfiguration)
     */
	public SourceEditorDialog(Dialog ownerDialog, String title, boolean modal, GraphicsConfiguration gc)
			throws HeadlessException {
		super(ownerDialog, title, modal, gc);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Frame, java.lang.String, boolean, java.awt.GraphicsConfiguration)
     */
	public SourceEditorDialog(Frame ownerFrame, String title, boolean modal, GraphicsConfiguration gc) {
		super(ownerFrame, title, modal, gc);
		init();
	}

	/* (non-Javadoc)
     * @see java.awt.Dialog#Dialog(java.awt.Frame, java.lang.String, boolean)
     */
	public SourceEditorDialog(Frame ownerFrame, String title, boolean modal) throws HeadlessException {
		super(ownerFrame, title, modal);
		init();
	}

	/** initialize the JDialog */
	protected void init() {
		// The look and feel is set first so the panel, buttons and menu built below pick it up.
		UIManager.initMathFlowLookAndFeel();

		// This dialog is passed as the owner window, so the editor's messages can be placed over
		// it.
		SourceEditorPanel panel = new SourceEditorPanel(this, prettyPrint, validate);
		// Text is loaded before the utility is fetched, so pretty printing and validation run at
		// construction time.
		panel.setMathML(mathml);
		editorUtil = panel.getEditorUtil();
		JPanel southPane = editorUtil.createButtonPanel();
		southPane.setPreferredSize(new Dimension(500, 40));
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(southPane, BorderLayout.SOUTH);
		// The menu and the button bar share one SourceEditorUtil, so their actions act on the same
		// text pane.
		setJMenuBar(new SourceEditorMenu(editorUtil));

		// Closing goes through showConfirm alone. DO_NOTHING_ON_CLOSE keeps Swing from hiding the
		// dialog before the user answers.
		addWindowListener(new MyWindowListener());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/** This class is responsible for asking the saving options menu when the user closes.*/
	private class MyWindowListener extends WindowAdapter {
		/**
		 * The dialog stays open unless showConfirm closes it.
		 */
		public void windowClosing(WindowEvent evt) {
			editorUtil.showConfirm(SourceEditorDialog.this);
		}
	}

	/** run main test*/
	public static void main(String[] args) {
		// An unshown dialog serves only as the owner of the test editor.
		JDialog d = new JDialog();
		SourceEditorDialog dialog = new SourceEditorDialog(d, Messages.getString("{0} Source Editor", "MathFlow"),
				false);

		dialog.pack();
		dialog.setVisible(true);
	}
}
