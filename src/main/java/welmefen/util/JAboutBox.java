package welmefen.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * About dialog the size of its logo: paints the logo, then the subclass's text over it.
 */
public class JAboutBox extends JDialog {
    protected Image logoImage;

    public JAboutBox(JFrame owner, boolean modal) {
        super(owner, modal);
        init();
    }

    public JAboutBox(JFrame owner) {
        super(owner);
        init();
    }

    public JAboutBox(JDialog owner) {
        super(owner);
        init();
    }

    private void init() {
        loadImage();
        setContentPane(new JComponent() {
            public Dimension getPreferredSize() {
                return logoImage == null ? new Dimension()
                        : new Dimension(logoImage.getWidth(this), logoImage.getHeight(this));
            }

            protected void paintComponent(Graphics g) {
                g.drawImage(logoImage, 0, 0, this);
                paintCustomText(g);
            }
        });
        pack();
    }

    /**
     * Loads logoImage; the subclass does.
     */
    protected void loadImage() {
    }

    protected void paintCustomText(Graphics g) {
    }

    /**
     * Breaks the line at spaces into rows of at most 36 characters, joined by "\n".
     */
    protected String wrapto(String line) {
        StringBuilder rows = new StringBuilder();
        while (line.length() > 36) {
            int cut = line.lastIndexOf(' ', 36);
            cut = cut > 0 ? cut : 36;
            rows.append(line, 0, cut).append('\n');
            line = line.substring(cut).trim();
        }
        return rows.append(line).toString();
    }
}
