/*
 * Exercises the host-facing calls of MathFlowUtil and its neighbours. It covers JavaHelp, licence
 * check-out and the host ID, and the about box's drawn status. It also covers loading a character
 * map and operator dictionary from the application path, choosing the home through an environment
 * variable, and the options and version-check rules.
 */
package welmefen.xmetal;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.macrovision.flexlm.FlexlmConstants;

import welmefen.util.ApplicationInfo;
import welmefen.util.CharFilter;
import welmefen.util.DSIProductInfo;
import welmefen.util.OptionsInfo;
import welmefen.util.VersionCheck;

class HostTest {
    @TempDir
    Path dir;
    /**
     * JUnit makes a new instance per test method, so each test gets its own MathFlowUtil.
     */
    MathFlowUtil util = new MathFlowUtil();

    @Test
    void helpIndexAndJavaHelpShowsO606() throws Exception {
        assertTrue(util.getHelpIndex().endsWith("/index.html"));
        util.SetUsingJavaHelp(true);
        // With JavaHelp on, help opens in a dialog titled "... Help" whose scroll pane shows
        // O606.html. The loop finds it among all windows and closes it.
        util.displayJavaHelp();
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isVisible() && ((JDialog) w).getTitle().endsWith(" Help")) {
                JEditorPane pane = (JEditorPane) ((JScrollPane) ((JDialog) w).getContentPane().getComponent(0))
                        .getViewport().getView();
                assertTrue(pane.getPage().toString().endsWith("/O606.html"));
                w.dispose();
                return;
            }
        }
        fail("no help window");
    }

    @Test
    void checkOutRefusedAndHostId() {
        // The check-out is refused, and the editor feature's status is NO_SERVER. EDITOR_FEATURE
        // comes from welmefen.license.MathFlowLicense, while getInstance resolves to
        // MathFlowLicense in this package.
        util.CheckOutLicense();
        assertEquals(FlexlmConstants.NO_SERVER, util.LicenseStatus(welmefen.license.MathFlowLicense.EDITOR_FEATURE));
        assertFalse(MathFlowLicense.getInstance().getHostID().isEmpty());
    }

    @Test
    void aboutBoxDrawsRefusedStatusAndHostId() {
        MathFlowJAboutBox box = new MathFlowJAboutBox(new JFrame());
        String[] lines = box.licenseStatusText.split("\n");
        assertTrue(lines[0].contains("refused"), lines[0]);
        assertEquals("Host ID: " + MathFlowLicense.getInstance().getHostID(), lines[1]);
        int[] drawn = pixels(box);
        // Emptying the status text must change the painted pixels, which shows the text is drawn
        // on the box.
        box.licenseStatusText = "";
        assertFalse(Arrays.equals(drawn, pixels(box)));
        box.dispose();
    }

    @Test
    void applicationPathOpDictAndHomeVariable() throws Exception {
        ApplicationInfo.setUserHomeDirectory(dir.toString());
        // The character map is read from MathFlow/auxiliary under the application path, and its
        // entry maps &testchar; to the reference &#x41;.
        Path aux = Files.createDirectories(dir.resolve("MathFlow/auxiliary"));
        Files.writeString(aux.resolve("charmap.txt"), "testchar 41\n");
        Files.writeString(dir.resolve("opdict.txt"), "+ infix 2 2\n");
        util.SetApplicationPath(dir.toString());
        assertEquals(dir.toString(), DSIProductInfo.getXMetaLCustomDir());
        assertEquals("<mi>&#x41;</mi>", CharFilter.filterIn("<mi>&testchar;</mi>"));
        MathFlowImageWriter writer = new MathFlowImageWriter();
        String plus = "<math><mi>a</mi><mo>+</mo><mi>b</mi></math>";
        writer.GeneratePreviewImage(plus, "24");
        int width = writer.GetWidth();
        // With the dictionary loaded, the same sum at size 24 must render more than 60 pixels
        // wider.
        util.SetOpDictFile(dir + "/opdict.txt");
        writer.GeneratePreviewImage(plus, "24");
        assertTrue(writer.GetWidth() > width + 60, width + " " + writer.GetWidth());
        writer.CleanupImageFiles();
        util.SetOpDictFile(Files.writeString(dir.resolve("opdict.txt"), "").toString());
        DSIProductInfo.setCharMapFile(null);
        DSIProductInfo.setXMetaLCustomDir("");

        String prefDir = ApplicationInfo.getPrefDir();
        // SetUserHomeDirectory takes an environment variable's name, and an unset name or null
        // leaves the preferences directory as it was.
        util.SetUserHomeDirectory("MATHFLOW_UNSET_VARIABLE");
        util.SetUserHomeDirectory(null);
        assertEquals(prefDir, ApplicationInfo.getPrefDir());
        util.SetUserHomeDirectory("HOME");
        // With HOME, that variable's value plus .mathflow becomes the preferences directory.
        assertEquals(System.getenv("HOME") + File.separator + ".mathflow" + File.separator, ApplicationInfo.getPrefDir());
        ApplicationInfo.setUserHomeDirectory(dir.toString());
    }

    @Test
    void missingOptionsFileAndSendInterval() {
        OptionsInfo options = new OptionsInfo(dir + "/none.opt");
        options.setOption("x", "1");
        // Reading a missing file drops the option set before, so reading replaces rather than
        // merges.
        options.readOptions();
        assertNull(options.getOption("x"));
        long day = 86400000L, now = System.currentTimeMillis();
        // shouldSend takes the last send time in milliseconds as text, or null for never, and an
        // interval in days. 31 days ago is past 30, but 29 is not.
        assertTrue(VersionCheck.shouldSend(null, 30));
        assertTrue(VersionCheck.shouldSend(now - 31 * day + "", 30));
        assertFalse(VersionCheck.shouldSend(now - 29 * day + "", 30));
    }

    private static int[] pixels(JDialog box) {
        // Paints the content pane at its current size. BufferedImage rejects a zero width or
        // height, so the box must already be laid out.
        JComponent c = (JComponent) box.getContentPane();
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(image.getGraphics());
        return image.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
    }
}
