package welmefen.sourceeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welmefen.resources.Messages;

/**
 * Main application class that represents a JPanel view of the SourceEditor.
 */
public class SourceEditorPanel extends JPanel {
	private String mathml;
	private SourceEditorUtil editorUtil;
	private Window ownerWindow;
	JPopupMenu popupMenu;
	SourceEditorTextPane textPane;
	private boolean prettyPrint;
    private boolean validate;
	
	/** Constructor */
	public SourceEditorPanel(){
		// Without an owner window, pretty printing is on and validation is off.
		this(null,true,false);
	}
	
	/** Constructor */
	public SourceEditorPanel(Window window) {
		this(window,true,false);
	}
	
	/** Constructor */
	public SourceEditorPanel(Window window,boolean prettyPrint,boolean validate){
	 this.ownerWindow=window;
	 this.prettyPrint=prettyPrint;
	 this.validate=validate;
     initUI();
	}

	/** initialize the JPanel */
	protected void initUI() {
		setLayout(new BorderLayout());
		editorUtil = new SourceEditorUtil(ownerWindow);
		textPane = editorUtil.createTextPane();
		// A right click or a popup trigger opens the menu. Double clicks and shift clicks keep
		// highlights, and any other click clears them.
		textPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The equality holds only for the right button pressed with no modifier keys.
				if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
					if (popupMenu != null) {
						popupMenu.show(textPane, e.getX(), e.getY());
					}
				}
				else if (e.getClickCount() > 1 || (e.getClickCount() == 1 && e.isShiftDown())) {
					;
				}
				else {
					textPane.getHighlighter().removeAllHighlights();
				}
			}
		});
		// Key bindings are added after the text pane exists, since they attach to it.
		editorUtil.addCrtlKeys();
		JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setPreferredSize(new Dimension(500, 250));
		JPanel statusPane = editorUtil.createStatusPane();
		statusPane.setPreferredSize(new Dimension(500, 30));
		// The popup menu is created after the mouse listener, which checks it for null at click
		// time.
		popupMenu = editorUtil.createJPopupMenu();
		add(scrollPane, BorderLayout.CENTER);
		add(statusPane, BorderLayout.SOUTH);
	}

	public  SourceEditorUtil getEditorUtil(){
		return editorUtil;
	}
	
	public String getMathML(){
		return mathml;
	}
	
	/**
	 * Appends the text at the end instead of replacing the document. Call resetMathML first to
	 * replace it.
	 */
	public void setMathML(String mathml){
		this.mathml=mathml;
		// The look and feel's text pane font is applied, so the inserted text matches the rest of
		// the interface.
		SimpleAttributeSet uiAttributes = new SimpleAttributeSet(); // configure the doc to UI guidelines
		Font uiFont = UIManager.getFont("TextPane.font");
		StyleConstants.setFontFamily(uiAttributes, uiFont.getFamily());
		StyleConstants.setFontSize(uiAttributes, uiFont.getSize());
		try {
			textPane.getDocument().insertString(textPane.getDocument().getLength(),this.mathml, uiAttributes);
		}
		catch (BadLocationException ex) {
			JOptionPane.showMessageDialog(this, Messages.getString("Could not insert text into the text pane."),
					Messages.getString("Insert Failed"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Pretty printing runs before validation, so any highlights mark the formatted text.
		if (prettyPrint)
			editorUtil.writePrettyPrintedString();
		if (validate)
			editorUtil.validateHighlightText();
	}
	
	/**
	 * Clears the pane only. getMathML() still returns the last text set.
	 */
	public void resetMathML(){
		try {
			textPane.getDocument().remove(0, textPane.getDocument().getLength());
		}
		catch (BadLocationException ex) {
		} 
	}
}
