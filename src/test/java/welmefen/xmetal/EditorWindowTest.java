/*
 * Tests the host editor window MathFlowJFrame and the placement kept by MathFlowUIManager, running
 * Swing work on the event thread through edt(). Before each test the user home moves to a fresh
 * temporary directory, and opts is the options file path derived from it, so options written in
 * one test do not reach another. The version test starts the version server as a separate JVM and
 * counts the checks it prints.
 */
package welmefen.xmetal;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.OptionsInfo;

class EditorWindowTest {
    @TempDir
    Path dir;
    String opts;

    @BeforeEach
    void home() {
        // The home is set before opts is read, since the preferences directory is derived from it.
        ApplicationInfo.setUserHomeDirectory(dir.toString());
        opts = ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName();
    }

    @Test
    void hostEditorRefusedWithoutLicence() throws Throwable {
        edt(() -> {
            MathFlowJFrame f = new MathFlowJFrame();
            f.SetMathML("<math><mfrac><mi>a</mi><template/></mfrac></math>");
            f.SetPointSize(30);
            assertEquals(30, f.GetPointSize());
            // Without a licence DoDialog shows no editor. CallbackInfo reports NoLicense and no
            // modal loop runs, and the message window it opens is closed.
            f.DoDialog();
            ErrorMessage.closeErrorWindow();
            assertEquals("NoLicense", f.CallbackInfo());
            assertFalse(f.isVisible() || f.InModalLoop());
            // With the second argument 1 and the prefix m, each element is written as m:. Both
            // outputs turn the template child into an mi holding the reference shown.
            String mathml = f.GetFormattedMathML(0, 1, 0, "m", 0);
            assertTrue(mathml.contains("<m:mfrac><m:mi>a</m:mi><m:mi>&#x25A1;</m:mi></m:mfrac>"), mathml);
            mathml = f.GetFormattedMathML(0, 0, 0, "", 0);
            assertTrue(mathml.contains("<mfrac><mi>a</mi><mi>&#x25A1;</mi></mfrac>"), mathml);
            // Unclosed MathML opens a Messages window and leaves the content as an empty <math/>.
            f.SetMathML("<math><mi>b</mi><mo>=</mo>");
            assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(w -> w.isVisible() && w.getTitle().endsWith("Messages")));
            ErrorMessage.closeErrorWindow();
            assertEquals("<math/>", f.GetFormattedMathML(0, 0, 0, "", 0));
            f.Dispose();
            // Dispose wrote the options file, which now holds the point size 30.
            OptionsInfo o = new OptionsInfo(opts);
            o.readOptions();
            assertEquals("30", o.getOption("pointsize"));
        });
    }

    @Test
    void hostToolbarButtonInsertsItsMathML() throws Throwable {
        edt(() -> {
            new MathFlowUtil().SetApplicationPath(new File("host").getAbsolutePath());
            MathFlowJFrame f = new MathFlowJFrame();
            // SetApplicationPath also sets these static product settings. Setting them back after
            // the frame is built keeps them from leaking into other tests.
            DSIProductInfo.setXMetaLCustomDir("");
            DSIProductInfo.setCharMapFile(null);
            assertNotNull(button(f, "a/b"));
            // The click inserts that button's MathML and marks the equation tainted.
            button(f, "x\u00B2").doClick();
            assertTrue(f.isEquationTainted());
            String mathml = f.GetFormattedMathML(0, 0, 0, "", 0);
            assertTrue(mathml.contains("<msup><mi>x</mi><mn>2</mn></msup>"), mathml);
            f.Dispose();
        });
    }

    @Test
    void editorsCascadeAndLastHiddenWritesOptions() throws Throwable {
        MathFlowJFrame[] f = new MathFlowJFrame[2];
        edt(() -> {
            MathFlowUIManager.setSize(new Dimension(300, 200));
            MathFlowUIManager.setLocation(new Point(40, 40));
            f[0] = new MathFlowJFrame();
            f[1] = new MathFlowJFrame();
            MathFlowUIManager.notifyEditorShown(f[0]);
            MathFlowUIManager.notifyEditorShown(f[1]);
        });
        // the window system reports each move back later; the last report holds the last place set
        new Robot().waitForIdle();
        edt(() -> {
            // The second editor shown cascades 15 pixels right and down from the first.
            assertEquals(new Point(f[0].getX() + 15, f[0].getY() + 15), f[1].getLocation());
            // Options are written only when the last shown editor is hidden.
            MathFlowUIManager.notifyEditorHidden(f[0]);
            assertFalse(new File(opts).exists());
            MathFlowUIManager.notifyEditorHidden(f[1]);
            assertTrue(new File(opts).exists());
            f[0].dispose();
            f[1].dispose();
        });
    }

    @Test
    void versionCheckOncePerIntervalNoneWithVck() throws Throwable {
        int port;
        // Port 0 asks the system for a free port, and the socket closes again so the server
        // process can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "welmefen.versionserver.VersionServer", "" + port).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // The server prints this line after start(), so reading it waits until the server listens.
        out.readLine();
        System.setProperty("mathflow.versionserver", "http://localhost:" + port + "/check");
        int checks = 0;
        try {
            // Three editors are made: with vck written as true, then as false, then with the
            // options left as they are. Over all three the server must log exactly one check.
            for (String vck : new String[] { "true", "false" }) {
                OptionsInfo o = new OptionsInfo(opts);
                o.setOption("vck", vck);
                o.writeOptions();
                edt(() -> new MathFlowJFrame().Dispose());
            }
            edt(() -> new MathFlowJFrame().Dispose());
            while (out.ready()) {
                // Only the header line is counted, one per request, since field lines start with
                // two spaces.
                checks += out.readLine().equals("Version check:") ? 1 : 0;
            }
        } finally {
            // The property is cleared and the server destroyed even on failure.
            System.clearProperty("mathflow.versionserver");
            server.destroy();
        }
        assertEquals(1, checks);
    }

    /**
     * Runs body on the event thread and waits, passing any Throwable back through the array to
     * rethrow here.
     */
    private static void edt(Executable body) throws Throwable {
        Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                body.execute();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    private static AbstractButton button(Container c, String text) {
        // Searches depth-first through nested containers, and the first match wins. It returns
        // null when no button has that text.
        for (Component k : c.getComponents()) {
            AbstractButton b = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
                    ? (AbstractButton) k : k instanceof Container ? button((Container) k, text) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
