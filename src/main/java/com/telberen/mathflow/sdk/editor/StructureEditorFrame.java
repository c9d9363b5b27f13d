/*
 * Stand-in for the MathFlow SDK's structure editor window, which is not part of this program: a
 * plain window showing the equation over its MathML source, with OK, Cancel and a Help menu. It
 * holds only the members MathFlowJFrame uses.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import welmefen.app.Handler;
import welmefen.app.PEquation;
import welmefen.resources.Messages;
import welmefen.sourceeditor.SourceEditorPanel;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;
import welmefen.util.ErrorMessage;
import welmefen.util.HelpInfo;
import welmefen.util.OptionsInfo;
import welmefen.util.VersionInfo;

/**
 * Shows the equation above its MathML source and reloads the equation on each source edit. OK,
 * Cancel and the close button hide the window and record a result code. The constructor only
 * attaches listeners; init must be called afterwards to read the options and build the menus,
 * toolbars and panels.
 */
@SuppressWarnings("serial")
public class StructureEditorFrame extends JFrame {
    /**
     * The options file path is the preference folder and file name joined as they are, with no
     * separator added.
     */
    protected OptionsInfo optionsInfo = new OptionsInfo(ApplicationInfo.getPrefDir()
            + ApplicationInfo.getPrefFileName());
    protected boolean newPrefLoaded, shouldCallNotify;
    protected JDialog aboutBox;
    /** First start, in ms. */
    protected Long userTime;
    /** The time of the last version check sent, in ms; null when none was sent. */
    protected String lastSend;
    /** Days between version checks. */
    protected int sendInterval = 30;

    /**
     * Field initialisers run in textual order: eq takes panel as its handler, and textPane is read
     * from source, so moving either line above what it uses would pass or dereference null.
     */
    private final EquationPanel panel = new EquationPanel();
    private final PEquation eq = new PEquation(panel);
    private final SourceEditorPanel source = new SourceEditorPanel(this);
    private final JTextComponent textPane = source.getEditorUtil().getTextPane();
    /**
     * GridLayout with zero rows and one column stacks each custom toolbar on its own full-width
     * row.
     */
    private final JPanel toolbars = new JPanel(new GridLayout(0, 1));
    /** 1 after OK, 0 after Cancel or the close button, -1 before either. */
    private int callback = -1;

    /** The panel the equation is shown in. */
    private class EquationPanel extends JPanel implements Handler {
        public Component getComponent() {
            return this;
        }
    }

    public StructureEditorFrame() throws LicenseException {
        super(VersionInfo.getProduct());
        // The default close is disabled so the close button goes through close(0), which records
        // the result and only hides the window.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close(0);
            }
        });
        // Each edit of the source reloads the equation; text that does not parse leaves it as it was.
        textPane.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                if (load(textPane.getText())) {
                    // The equation is marked tainted only when the new text parses; setMathML
                    // clears the mark again after its own edits.
                    eq.tainted = true;
                }
            }

            public void removeUpdate(DocumentEvent e) {
                // Deletions reload exactly like insertions; changedUpdate reports attribute
                // changes only, which do not alter the text.
                insertUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    protected void init() {
        // Options are read first because they add the custom toolbar to the toolbars panel, which
        // updateEditorPanel then places in the window.
        readExportOptions();
        updateEditorPanel();
        versionCheck();
    }

    protected void updateEditorPanel() {
        JMenu help = new JMenu(Messages.getString("Help"));
        help.add(Messages.getString("Help")).addActionListener(e -> HelpInfo.launchHelp(this, "O606", ""));
        help.add(Messages.getString("About")).addActionListener(e -> showAboutBox());
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(help);
        setJMenuBar(menuBar);

        panel.setBackground(Color.white);
        panel.add(eq);
        // Keys delivered to the panel are passed on to the equation.
        panel.addKeyListener(eq);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(button("OK", 1));
        buttons.add(button("Cancel", 0));
        getContentPane().add(toolbars, BorderLayout.NORTH);
        // The equation view and the source editor split the centre into two equal rows.
        JPanel center = new JPanel(new GridLayout(0, 1));
        center.add(new JScrollPane(panel));
        center.add(source);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private JButton button(String label, int code) {
        JButton button = new JButton(Messages.getString(label));
        button.addActionListener(e -> close(code));
        return button;
    }

    /**
     * The code is stored before hiding so that a caller waiting for the window to close reads the
     * new value from getCallbackInfo.
     */
    private void close(int code) {
        callback = code;
        closeEditorWindow();
    }

    /**
     * Hiding leaves the frame intact, so it can be shown again with its contents unchanged.
     */
    protected void closeEditorWindow() {
        setVisible(false);
    }

    public int getCallbackInfo() {
        return callback;
    }

    /**
     * Adds a toolbar read from a file of buttons, each a label and the MathML it inserts at the
     * source's caret: {@code <toolbar><button label="a/b"><mfrac>...</mfrac></button></toolbar>}.
     * A missing file adds none.
     */
    protected void addCustomToolbar(String file) {
        // A missing path or a directory returns silently, with no error message.
        if (!new File(file).isFile()) {
            return;
        }
        try {
            // getElementsByTagName finds button elements at any depth, not only the root's direct
            // children.
            NodeList buttons = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file))
                    .getElementsByTagName("button");
            Transformer writer = TransformerFactory.newInstance().newTransformer();
            // Without this, each child fragment would be written with its own XML declaration in
            // front.
            writer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            JToolBar toolbar = new JToolBar();
            for (int i = 0; i < buttons.getLength(); i++) {
                Element button = (Element) buttons.item(i);
                StringWriter mathml = new StringWriter();
                // Every child node is serialised into one string, including text and whitespace.
                // For example, a newline, "<mfrac>…</mfrac>" and another newline trim to
                // "<mfrac>…</mfrac>".
                for (Node n = button.getFirstChild(); n != null; n = n.getNextSibling()) {
                    writer.transform(new DOMSource(n), new StreamResult(mathml));
                }
                String text = mathml.toString().trim();
                JButton insert = new JButton(button.getAttribute("label"));
                // replaceSelection overwrites any selected text, or inserts at the caret if
                // nothing is selected. The edit fires the document listener, which reloads and
                // taints the equation.
                insert.addActionListener(e -> textPane.replaceSelection(text));
                toolbar.add(insert);
            }
            // The toolbar is added only after every button is built, so one failure anywhere in
            // the file adds no buttons at all.
            toolbars.add(toolbar);
        } catch (Exception e) {
            ErrorMessage.doErrMessage(Messages.getString("Cannot read the toolbar file {0}", file));
        }
    }

    protected void readExportOptions() {
        optionsInfo.readOptions();
        setSize(option("width", 560), option("height", 460));
        setLocation(option("x", 100), option("y", 100));
        // The current size is the default, so a missing pointsize option leaves the equation's
        // size unchanged.
        setEquationPointSize(option("pointsize", getEquationPointSize()));
        String time = optionsInfo.getOption("userTime");
        // With no saved userTime, the current time is used; writeExportOptions then stores it, so
        // later runs keep that first value.
        userTime = time == null ? System.currentTimeMillis() : Long.parseLong(time);
        lastSend = optionsInfo.getOption("lastSend");
        sendInterval = option("sendInterval", sendInterval);
        String toolbar = optionsInfo.getOption("toolbar");
        newPrefLoaded = toolbar != null;
        if (newPrefLoaded) {
            addCustomToolbar(toolbar);
        }
    }

    /**
     * A value that is not an integer throws NumberFormatException out of readExportOptions.
     */
    private int option(String name, int otherwise) {
        String value = optionsInfo.getOption(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    protected void writeExportOptions() {
        optionsInfo.setOption("width", "" + getWidth());
        optionsInfo.setOption("height", "" + getHeight());
        optionsInfo.setOption("x", "" + getX());
        optionsInfo.setOption("y", "" + getY());
        optionsInfo.setOption("pointsize", "" + getEquationPointSize());
        optionsInfo.setOption("userTime", "" + userTime);
        // lastSend is written only once set, so a file without it stays without it.
        if (lastSend != null) {
            optionsInfo.setOption("lastSend", lastSend);
        }
        optionsInfo.setOption("sendInterval", "" + sendInterval);
        optionsInfo.writeOptions();
    }

    protected void versionCheck() {
    }

    protected void showAboutBox() {
    }

    protected void setInitialSize(Dimension size) {
        setSize(size);
    }

    protected void setInitialPosition(Point position) {
        setLocation(position);
    }

    protected void closeErrorHandler() {
        ErrorMessage.closeErrorWindow();
    }

    public boolean isEquationTainted() {
        return eq.tainted;
    }

    /** Point sizes here are at the screen's 72 dpi. */
    public void setEquationPointSize(int size) {
        // The size goes in as screen points and is kept in internal units in eq.pts[0], which
        // getEquationPointSize converts back.
        eq.setPointSize(BoxUtilities.screenToInternalDPI(size));
    }

    public int getEquationPointSize() {
        return BoxUtilities.internalToScreenDPI(eq.pts[0]);
    }

    /** Shows the MathML in the source and the equation, untainted. */
    public void setMathML(String mathml) {
        // The source edits made here fire the document listener, which loads and taints the
        // equation; the final line clears that mark.
        source.resetMathML();
        source.setMathML(mathml);
        if (!load(mathml)) {
            ErrorMessage.doErrMessage(Messages.getString("Cannot read the MathML {0}", mathml));
            // If the MathML does not parse, an empty math element replaces whatever equation was
            // shown before.
            load("<math/>");
        }
        eq.tainted = false;
    }

    /**
     * Equation.setMathML parses before it replaces its root, so a failed parse returns false and
     * leaves the shown equation unchanged.
     */
    private boolean load(String mathml) {
        try {
            eq.setMathML(mathml);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /** selectionType 1 writes the selection alone, anything else the whole equation. */
    public String getFormattedMathML(int selectionType, int namespaceType, int entityType, String prefix,
            int indent) {
        // The selectionType value is reduced to a yes/no choice; other arguments are passed
        // through unchanged.
        return EquationUtilities.getFormattedMathML(eq, namespaceType, entityType, false, prefix, indent,
                selectionType == 1);
    }
}
