/*
 * Encodes an AWT image as a PNG file through the Image I/O PNG writer, storing each key and text
 * given to setApplicationData as a tEXt entry. The texts are merged into the writer's default
 * image metadata in the standard PNG metadata format, and that metadata is written with the pixels
 * in one write call. An image that is not already a BufferedImage is first drawn onto an ARGB
 * copy.
 */
package welmefen.png;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an image as PNG, with tEXt chunks.
 */
public class PNGEncoder {
    /**
     * Name of the PNG plugin's native metadata format; the root node passed to mergeTree must use
     * the same name.
     */
    private static final String FORMAT = "javax_imageio_png_1.0";
    private final Image image;
    /**
     * Keyed by tEXt keyword: setting a key again replaces its text, and iteration keeps
     * first-insertion order.
     */
    private final Map<String, String> texts = new LinkedHashMap<>();

    public PNGEncoder(Image image) {
        this.image = image;
    }

    public void setApplicationData(String key, String text) {
        texts.put(key, text);
    }

    public void write(String fileName) throws IOException {
        BufferedImage img;
        if (image instanceof BufferedImage)
            img = (BufferedImage) image;
        else {
            // The image must already be loaded, since getWidth(null) and getHeight(null) return -1
            // for an image whose size is not yet known.
            img = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            img.createGraphics().drawImage(image, 0, 0, null);
        }
        // Takes the first registered PNG writer; next() throws NoSuchElementException if none is
        // registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
        IIOMetadataNode text = new IIOMetadataNode("tEXt");
        for (Map.Entry<String, String> t : texts.entrySet()) {
            IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
            entry.setAttribute("keyword", t.getKey());
            entry.setAttribute("value", t.getValue());
            text.appendChild(entry);
        }
        IIOMetadataNode root = new IIOMetadataNode(FORMAT);
        root.appendChild(text);
        // mergeTree adds the tEXt node to the default tree rather than replacing that tree.
        meta.mergeTree(FORMAT, root);
        try (OutputStream file = new FileOutputStream(fileName);
                ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(new IIOImage(img, null, meta));
        } finally {
            // Runs after the try has closed both streams, so the writer is disposed even when
            // opening or writing fails.
            writer.dispose();
        }
    }
}
