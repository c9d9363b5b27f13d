/*
 * Renders MathML through MathFlowImageWriter and checks the files and sizes it reports. writer()
 * points the user home at a temporary directory before building a writer, and restoreHome points
 * it back at user.home after the class. GeneratePreviewImage returns the image path, then "true"
 * when fast rendering was used, then the MathML it rendered that way. CleanupImageFiles deletes
 * the files the writer made.
 */
package welmefen.xmetal;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import welmefen.fonts.StylesManager;
import welmefen.util.ApplicationInfo;
import welmefen.util.ErrorMessage;

class ImageWriterTest {
    static final String FRAC = "<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>";
    @TempDir
    Path home;

    MathFlowImageWriter writer() {
        ApplicationInfo.setUserHomeDirectory(home.toString());
        return new MathFlowImageWriter();
    }

    @AfterAll
    static void restoreHome() {
        ApplicationInfo.setUserHomeDirectory(System.getProperty("user.home"));
    }

    @Test
    void previewImage() throws Exception {
        MathFlowImageWriter w = writer();
        String[] r = w.GeneratePreviewImage(FRAC, "24");
        assertEquals("false", r[1]);
        BufferedImage i = ImageIO.read(new File(r[0]));
        int W = i.getWidth(), H = i.getHeight();
        assertEquals(W, w.GetWidth());
        assertEquals(H, w.GetHeight());
        assertTrue(w.GetAscent() > 0 && w.GetAscent() < H);
        // The corner pixel is 0xDDDDDD and at least one pixel is 0x666666, with alpha masked off.
        assertEquals(0xDDDDDD, i.getRGB(0, 0) & 0xFFFFFF);
        assertTrue(IntStream.range(0, W * H).anyMatch(p -> (i.getRGB(p % W, p / W) & 0xFFFFFF) == 0x666666));
        // ISO-8859-1 maps each byte to one character. The file carries the text MathML, a NUL,
        // then the MathML re-indented one space per level.
        assertTrue(Files.readString(Path.of(r[0]), StandardCharsets.ISO_8859_1)
                .contains("MathML\0<math>\n <mfrac>\n  <mi>a</mi>\n  <mi>b</mi>\n </mfrac>\n</math>"));
        String r48 = w.GeneratePreviewImage(FRAC, "48")[0];
        // Size 48 must give a height within 0.3 of twice the height at 24.
        assertEquals(2, w.GetHeight() / (double) H, 0.3);
        w.CleanupImageFiles();
        assertFalse(new File(r[0]).exists() || new File(r48).exists());
    }

    @Test
    void newlineMakesImageTaller() {
        MathFlowImageWriter w = writer();
        w.GeneratePreviewImage("<math><mi>x</mi><mi>y</mi></math>", "24");
        int h = w.GetHeight();
        w.GeneratePreviewImage("<math><mi>x</mi><mspace linebreak='newline'/><mi>y</mi></math>", "24");
        // The newline linebreak puts y on a second line, so the image must be more than 1.8 times
        // as tall.
        assertTrue(w.GetHeight() > 1.8 * h);
        w.CleanupImageFiles();
    }

    @Test
    void unparsableFallsBackToFastRendering() {
        MathFlowImageWriter w = writer();
        // An unclosed mi cannot be parsed, so fast rendering is used and the input comes back
        // unchanged.
        String[] r = w.GeneratePreviewImage("<math><mi>x</math>", "24");
        assertEquals(Arrays.asList("true", "<math><mi>x</math>"), Arrays.asList(r[1], r[2]));
        w.CleanupImageFiles();
    }

    @Test
    void fastRenderingExpandsStyles() throws Exception {
        MathFlowImageWriter w = writer();
        w.SetFastRendering(true);
        assertTrue(w.GetFastRendering());
        // Files.writeString creates no directories, so .mathflow must already exist under the
        // home; readStyles reloads the file.
        Path styles = home.resolve(".mathflow/styles.opt");
        Files.writeString(styles, "custom1=mathcolor='red'\n");
        StylesManager.readStyles();
        String[] r = w.GeneratePreviewImage("<math><mi class='custom1'>&alpha;&amp;&#x3B2;</mi></math>", "24");
        assertEquals("true", r[1]);
        // The class custom1 gains its style's attribute, &alpha; becomes a numeric reference, and
        // &amp; and &#x3B2; stay as they are. Fast rendering leaves the image file empty.
        assertEquals("<math><mi class='custom1' mathcolor='red'>&#x3B1;&amp;&#x3B2;</mi></math>", r[2]);
        assertEquals(0, new File(r[0]).length());
        // Deleting the file and reloading keeps the style from reaching later tests.
        Files.delete(styles);
        StylesManager.readStyles();
        w.CleanupImageFiles();
    }

    @Test
    void licensedImageRefused() {
        // Any open message window is closed first, so the one checked below comes from this call.
        ErrorMessage.closeErrorWindow();
        String[] r = writer().GenerateImage(FRAC, "24", "black", "white", 96, -1);
        // Without a licence GenerateImage returns an empty path, "false" and an empty string.
        assertArrayEquals(new String[] { "", "false", "" }, r);
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f.getTitle().equals("MathFlow Messages")));
        ErrorMessage.closeErrorWindow();
    }
}
