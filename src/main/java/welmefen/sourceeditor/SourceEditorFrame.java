package welmefen.sourceeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import welmefen.resources.Messages;
import welmefen.util.UIManager;

public class SourceEditorFrame extends JFrame {

	/**
	 * Read by initUI(), so constructors assign these fields first. The title-only constructor
	 * leaves mathml null and both flags false.
	 */
	private String mathml;
	SourceEditorUtil editorUtil;
	private boolean prettyPrint;
    private boolean validate;
	
	public SourceEditorFrame(String title) throws HeadlessException {
		super(title);
		initUI();
	}
	
	public SourceEditorFrame(GraphicsConfiguration gc,String mathML, boolean prettyPrint,boolean validate) {
	
		super(gc);
		this.mathml=mathML;
		this.prettyPrint=prettyPrint;
		this.validate=validate;
		initUI();
	}

	public SourceEditorFrame(String title,String mathML, boolean prettyPrint,boolean validate) throws HeadlessException {
		super(title);
		this.mathml=mathML;
		this.prettyPrint=prettyPrint;
		this.validate=validate;
		initUI();
	}

	public SourceEditorFrame(String title, GraphicsConfiguration gc,String mathML, boolean prettyPrint,boolean validate) {
		super(title, gc);
		this.mathml=mathML;
		this.prettyPrint=prettyPrint;
		this.validate=validate;
		initUI();
	}

	/**
	 * Builds the same layout as SourceEditorDialog.init(): look and feel first, then the panel
	 * with its text, the button bar and the menu.
	 */
	protected void initUI(){
		UIManager.initMathFlowLookAndFeel();
		SourceEditorPanel panel = new SourceEditorPanel(this,prettyPrint,validate);			
		panel.setMathML(mathml);
		editorUtil=panel.getEditorUtil();
		JPanel southPane = editorUtil.createButtonPanel();
		southPane.setPreferredSize(new Dimension(500,40));
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(southPane, BorderLayout.SOUTH);
		setJMenuBar(new SourceEditorMenu(editorUtil));
		
		// With DO_NOTHING_ON_CLOSE, the window closes only through showConfirm.
		addWindowListener(new MyWindowListener());
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}
	/** This class is responsible for asking the saving options menu when the user closes.*/
	private class MyWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent evt) {
			editorUtil.showConfirm(SourceEditorFrame.this);
		}
	}


	public static void main(String[] args) {

		SourceEditorFrame frame = new SourceEditorFrame(Messages.getString("MathML Source Editor")); //$NON-NLS-1$

		frame.pack();
		frame.setVisible(true);
	}
}
