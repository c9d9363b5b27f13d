/*
 * Shows an about dialog that paints the version and a multi-line license status report, and copies
 * the license host ID to the system clipboard when the user clicks a fixed area and confirms. Each
 * of the three constructors positions the dialog and then calls finishUI, which installs the
 * listeners and reads the status text once. paintCustomText draws that stored text, so the dialog
 * shows the status as it was when the dialog was built.
 */
package welmefen.xmetal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import welmefen.resources.Messages;
import welmefen.util.JAboutBox;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

public class MathFlowJAboutBox extends JAboutBox {

    /**
     * Created on the first confirmed copy and then reused; if the toolkit throws SecurityException
     * it stays null and the copy silently does nothing.
     */
    Clipboard systemClipboard = null;
    /**
     * Assigned only in finishUI; paintCustomText treats newlines as line breaks and tabs as column
     * separators.
     */
    String licenseStatusText = "";

    public MathFlowJAboutBox() {
        // A new, never-shown JFrame is the owner, and the icon below is set on that frame.
        super(new JFrame(), false);
        // toFront is skipped only when SystemInfo.OS_NAME starts with "sun".
        if (!SystemInfo.OS_NAME.startsWith("sun"))
            toFront();
        // Any exception while loading or applying the icon is swallowed, so the dialog still opens
        // without it.
        try {
            ImageIcon ii = new ImageIcon(getClass().getResource("MF-icon.gif"));
            ((JFrame) getParent()).setIconImage(ii.getImage());
        } catch (Exception e) {
        }
        // center on screen
        Dimension screenDim = Toolkit.getDefaultToolkit()
                .getScreenSize();
        Dimension thisDim = getSize();
        // Centres on the screen using the size the dialog already has, e.g. 400x300 on a 1920x1080
        // screen gives (760, 390).
        setLocation((screenDim.width - thisDim.width) / 2,
                (screenDim.height - thisDim.height) / 2);
        finishUI();
    }

    /**
     * Constructor taking parent JFrame window.
     */
    public MathFlowJAboutBox(JFrame parent) {
        super(parent);
        if (!SystemInfo.OS_NAME.startsWith("sun"))
            toFront();
        // center on parent
        Rectangle dlgR = getBounds();
        Rectangle parR = parent.getBounds();
        // Centres over the parent's bounds, e.g. a parent at (100, 50) sized 800x600 and a 400x300
        // dialog give (300, 200).
        setLocation(parR.x + (parR.width - dlgR.width) / 2,
                parR.y + (parR.height - dlgR.height) / 2);
        finishUI();
    }

    /**
     * Constructor taking parent JDialog window.
     */
    public MathFlowJAboutBox(JDialog parent) {
        super(parent);
        if (!SystemInfo.OS_NAME.startsWith("sun"))
            toFront();
        try {
            ImageIcon ii = new ImageIcon(getClass().getResource("MF-icon.gif"));
            ((JFrame) getParent()).setIconImage(ii.getImage());
        } catch (Exception e) {
        }
        // center on parent
        Rectangle dlgR = getBounds();
        Rectangle parR = parent.getBounds();
        setLocation(parR.x + (parR.width - dlgR.width) / 2,
                parR.y + (parR.height - dlgR.height) / 2);
        finishUI();
    }

    /**
     * Common tail of every constructor, run after positioning; it registers the listeners, turns
     * off resizing and reads the license status.
     */
    private void finishUI() {
        // code to use ClipBoard
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                double x = e.getPoint().getX();
                double y = e.getPoint().getY();
                // Hit test in dialog coordinates with exclusive bounds: a press at (100, 140) asks
                // to copy, but one at (85, 140) does not.
                if (y > 125 && y < 155 && x > 85 && x < 200) {
                    if (JOptionPane.showConfirmDialog(
                            MathFlowJAboutBox.this,
                            Messages.getString("Copy HOSTID for pasting?"),
                            Messages.getString("Copy and Paste"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        if (systemClipboard == null) {
                            try {
                                systemClipboard = getToolkit()
                                        .getSystemClipboard();
                            } catch (SecurityException se) {
                            }
                        }
                        if (systemClipboard != null) {
                            StringSelection ss = new StringSelection(
                                    MathFlowLicense.getInstance().getHostID());
                            // A null owner means nothing is notified when another program later
                            // replaces the clipboard contents.
                            systemClipboard.setContents(ss, null);
                        }
                    }// end if show confirm dialog
                }
            }
        });
        // end code to use ClipBoard

        // repaint the box whenever it is activated
        this.addWindowListener(new WindowAdapter() {
            // Repaints on every activation, so the custom text is redrawn when the window regains
            // focus.
            public void windowActivated(WindowEvent e) {
                ((Component) e.getSource()).repaint();
            }
        });
        setResizable(false);
        licenseStatusText = MathFlowLicense.getInstance().reportStatus();
    }

    /**
     * Draws the version with antialiasing at (55, 80), then the status in grey without
     * antialiasing. Each newline-separated entry goes through wrapto, and the result is split
     * again on newlines. Each line is then split on tabs into columns 180 px apart, starting at
     * x=40 for an entry's first line and x=50 for later lines. Example: "Status:\tValid" draws
     * "Status: " at (40, 120) and "Valid " at (220, 120), and the next line is one font height
     * lower.
     */
    protected void paintCustomText(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Color.black);
        g.setFont(new Font("Helvetica", Font.BOLD, 12));
        int hstart = 55;
        g.drawString(Messages.getString("version {0}",
                VersionInfo.getVersion() + VersionInfo.getRelease()),
                hstart, 80);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(new Color(77, 77, 77));

        g.setFont(new Font("Helvetica", Font.BOLD, 11));

        FontMetrics fontM = g.getFontMetrics();
        int stringHeight = fontM.getHeight();
        // With vspacer at 0, lines are spaced by exactly the font height.
        int hspacer = 180, vspacer = 0, vstart = 120;

        StringTokenizer toks = new StringTokenizer(licenseStatusText, "\n");
        while (toks.hasMoreTokens()) {
            String str = wrapto(toks.nextToken());
            StringTokenizer nlst = new StringTokenizer(str, "\n");
            int i = 40;
            while (nlst.hasMoreTokens()) {
                str = nlst.nextToken();
                StringTokenizer tst = new StringTokenizer(str, "\t");
                while (tst.hasMoreTokens()) {
                    g.drawString(tst.nextToken() + " ", i, vstart);
                    i += hspacer;
                }
                vstart += stringHeight + vspacer;
                i = 50;
            }
        }
    }

    /**
     * loads logo image.
     */
    protected void loadImage() {
        // Sets the inherited logoImage field from a resource located next to this class.
        logoImage = new ImageIcon(getClass().getResource("MFXM-aboutbox.png"))
                .getImage();
    }

    /**
     * main part, create and show the Dialog box for testing purposes.
     */
    public static void main(String[] args) {
        // test the about box
        MathFlowUtil mathFlowUtil = new MathFlowUtil();
        // The license source is set before the dialog is built because finishUI asks the license
        // singleton for its status.
        mathFlowUtil
                .SetApplicationPath("/Volumes/C/Program Files/XMetaL 7.0/Author");
        mathFlowUtil
                .SetLicenseSource("/Volumes/C/Program Files/XMetaL 7.0/Author/MathFlow/product.lic");

        MathFlowJAboutBox ab = new MathFlowJAboutBox();
        ab.setVisible(true);
    }
}
