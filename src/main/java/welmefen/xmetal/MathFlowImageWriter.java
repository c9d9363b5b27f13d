package welmefen.xmetal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.EquationOptions;
import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.png.PNGEncoder;
import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.EquationUtilities;
import welmefen.util.ErrorMessage;
import welmefen.util.OptionsInfo;

/**
 * Renders MathML into PNG temp files and records every file it creates, so CleanupImageFiles can
 * delete them later. GetWidth, GetHeight and GetAscent report the last equation that rendered
 * successfully.
 */
public class MathFlowImageWriter {
    private static final int OUT_COOKIE = 870249;
    private boolean hasEditor = false;
    private EquationOptions opts = null;
    private Frame imgObserver = null;
    private int pheight = -1, pwidth = -1, pascent = -1;
    private int imgIndex = 1;
    private String imgFileName, imgBaseName;
    private File imgFile;
    private boolean fastImageRendering;
    private Vector generatedImages = new Vector();
    private static boolean debug = false;

    public MathFlowImageWriter() {
        imgObserver = new Frame();
        // addNotify gives the frame a native peer without showing it, which lets it act as the
        // image observer when equations are built.
        imgObserver.addNotify();

        imgBaseName = "MMLIMG";

        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir()
                + "FontMapping.opt");
        FontBroker.setFontModel(2);
        // The flag is read once here and afterwards changes only through SetFastRendering.
        fastImageRendering = GetFastRendering();
    }

    /**
     * Generate a png image file from a MathML string, after checking that an
     * editor license is available. If the image cannot be rendered, fast
     * rendering is reported instead.
     * 
     * 
     * @param mathML_str
     *            string containing MathML markup
     * @param pointSize
     *            point size of equation
     * @param foreground
     *            foreground color (hex format "#FF0000")
     * @param background
     *            background color (hex format "#FF0000")
     * @param dpi
     *            target resolution in dots per inch
     * @param breakWidthBoxX
     *            line break width, used only when greater than 0
     * @return returns a string array containing the path and file name of
     *         generated image file, a string describing whether fast
     *         rendering was used ("true" or "false") and the processed MathML
     */

    public String[] GenerateImage(String mathML_str, String pointSize,
            String foreground, String background, int dpi, int breakWidthBoxX) {
        // Default result is an empty path, "false" and empty MathML. It is returned unchanged when
        // no license can be obtained.
        String[] retVal = new String[] { "", "false", "" };

        if (debug) {
            hasEditor = true;
        } else
            hasEditor = MathFlowLicense.getInstance().hasEditor()
                    && MathFlowLicense.getInstance().getCookie() == OUT_COOKIE;
        // A license counts only if the editor feature is present and the cookie equals OUT_COOKIE.
        // Otherwise one checkout is attempted and the same test is repeated.
        if (hasEditor == false) {
            // File License was not found or valid
            // now need to check out license.
            MathFlowLicense.getInstance().checkOutLicense(
                    welmefen.license.MathFlowLicense.EDITOR_FEATURE);
            hasEditor = MathFlowLicense.getInstance().hasEditor()
                    && MathFlowLicense.getInstance().getCookie() == OUT_COOKIE;
        }

        if (hasEditor == false) {
            // no license cannot do anything;
            ErrorMessage
                    .doErrMessage(Messages
                            .getString("The MathFlow Editor has no available licenses"));
            return retVal;
        }
        return generateImage(mathML_str, pointSize, foreground, background,
                dpi, breakWidthBoxX);
    }

    /**
     * Skips the license check and uses fixed grey colors, dpi 0 (the 72-dpi screen value) and no
     * line breaking.
     */
    public String[] GeneratePreviewImage(String mathML_str, String pointSize) {
        return generateImage(mathML_str, pointSize, "#666666", "#DDDDDD", 0, -1);
    }

    private String[] generateImage(String mathML_str, String pointSize,
            String foreground, String background, int dpi, int breakWidthBoxX) {
        String[] retVal = new String[] { "", "false", "" };

        // Style expansion (fast mode only) and character filtering run before both paths, so slot
        // 2 of the result always holds the processed form.
        mathML_str = preProcessMathMLString(mathML_str);
        imgFile = null;
        imgFileName = "";
        try {
            // png temp file name
            imgFile = File.createTempFile(imgBaseName, ".png");
            imgFileName = imgFile.getAbsolutePath();

            if (fastImageRendering) {
                // in fast rendering we don't generate the image, instead
                // returning a marked up version of the mathml string
                retVal[0] = imgFileName;
                retVal[1] = Boolean.toString(true);
                retVal[2] = mathML_str;

                generatedImages.addElement(imgFile);
                imgIndex++;
                return retVal;
            }

            opts = new EquationOptions();
            // Falls back to 18 when pointSize is null or not a plain integer, e.g. "12pt".
            int fsize = 18;
            try {
                fsize = Integer.parseInt(pointSize);
            } catch (Exception e) {
            }
            opts.setPointsize(fsize);
            // Only 0 selects the screen-derived value. Any other dpi, including a negative one, is
            // passed through unchanged.
            if (dpi == 0)
                opts.setDPI(BoxUtilities.screenToInternalDPI(72));
            else
                opts.setDPI(dpi);

            // Zero or negative keeps the default break width, which is why callers pass -1 to turn
            // breaking off.
            if (breakWidthBoxX > 0)
                opts.setBreakWidth(breakWidthBoxX);

            // A color string that resolves to null falls back to a white background and a black
            // foreground.
            Color bgColor = ColorDictionary.resolveColor(background);
            if (bgColor == null)
                bgColor = Color.white;
            opts.setBackgroundColor(bgColor);
            Color fgColor = ColorDictionary.resolveColor(foreground);
            if (fgColor == null)
                fgColor = Color.black;
            opts.setForegroundColor(fgColor);

            DEquation deq = DEquationFactory
                    .instantiateEquationProvider(mathML_str, opts, imgObserver);

            // Construct equation image using resources of equation object
            Image eqnImage = deq.instantiateImage();

            // Size and ascent are stored only here. After a failure or in fast mode the getters
            // still return the previous equation's values, or -1 before any render.
            Dimension p = deq.getEquationSize();
            pwidth = p.width;
            pheight = p.height;
            pascent = deq.getEquationAscent();

            PNGEncoder encoder = new PNGEncoder(eqnImage);
            String formattedMathML = EquationUtilities.getFormattedMathML(deq,
                    0, 1, false, "", 1, false);
            // The formatted MathML is embedded in the PNG before writing, so the image carries its
            // own source.
            encoder.setApplicationData("MathML", formattedMathML);
            encoder.write(imgFileName);

            retVal[0] = imgFileName;
            retVal[1] = Boolean.toString(false);
            retVal[2] = mathML_str;

            generatedImages.addElement(imgFile);
            imgIndex++;

        } catch (Exception e) {
            // Any rendering failure becomes a fast-rendering result instead of an exception, and
            // the caller sees "true" in slot 1.
            System.out
                    .println(Messages
                            .getString("Failed to create equation image. Will try to use fast rendering instead."));

            // A synthetic name is used only if the temp path is empty. For example, imgIndex 3
            // gives "eqnimg3.png".
            retVal[0] = imgFileName.equals("") ? ("eqnimg" + imgIndex
                    + ".png") : imgFileName;
            retVal[1] = Boolean.toString(true);
            retVal[2] = mathML_str;

            if (imgFile != null)
                generatedImages.addElement(imgFile);
            imgIndex++;

        }
        return retVal;
    }

    /**
     * This function returns the width of the mathml equation that has been
     * previously passed to the GenerateImage() function
     */
    public int GetWidth() {
        return pwidth;
    }

    /**
     * This function returns the height of the mathml equation that has been
     * previously passed to the GenerateImage() function
     */
    public int GetHeight() {
        return pheight;
    }

    /**
     * This function returns the ascent of the mathml equation that has been
     * previously passed to the GenerateImage() function
     */
    public int GetAscent() {
        return pascent;
    }

    /**
     * Delete all the image files created over the lifetime of the instance
     * object previously obtained. Call this function prior to disposing the
     * object.
     */
    public void CleanupImageFiles() {
        File f = null;
        // Delete results are ignored, so files already gone are skipped. The list is cleared
        // regardless.
        for (int i = 0; i < generatedImages.size(); i++) {
            f = (File) generatedImages.elementAt(i);
            f.delete();
        }
        generatedImages.removeAllElements();
    }

    /**
     * Enable or disable fast rendering and store the setting in the options
     * file.
     */
    public void SetFastRendering(boolean fastImageRendering) {
        // write change to options file
        this.fastImageRendering = fastImageRendering;
        // The whole options file is read first so that other options survive the rewrite.
        OptionsInfo info = new OptionsInfo(ApplicationInfo.getPrefDir()
                + ApplicationInfo.getHostPrefFileName());
        info.readOptions();
        info.setOption("fastrendering",
                Boolean.toString(fastImageRendering));
        info.writeOptions();
    }

    /**
     * Retrieve the value that was previously set using SetFastRendering by
     * reading the option from a file.
     */
    public boolean GetFastRendering() {
        OptionsInfo info = new OptionsInfo(ApplicationInfo.getPrefDir()
                + ApplicationInfo.getHostPrefFileName());
        info.readOptions();

        String value = info.getOption("fastrendering");
        // A missing option yields false, because only "true" in any case parses as true.
        return Boolean.parseBoolean(value);
    }

    private String preProcessMathMLString(String mathMLStr) {
        if (fastImageRendering) {
            // expand styles into mathml markup
            mathMLStr = StylesManager.resolveNamedStyles(mathMLStr);
        }
        // Filtering runs in both rendering modes.
        return CharFilter.filterIn(mathMLStr);
    }

    /**
     * Manual test: sets paths and license source, forces full rendering and renders one equation
     * at 96 dpi.
     */
    public static void main(String[] args) {
        // get needed references
        MathFlowUtil mathFlowUtil = new MathFlowUtil();
        mathFlowUtil.SetApplicationPath("C:/Program Files/Blast Radius/XMetaL 4.6/Style");
        mathFlowUtil.SetLicenseSource("C:/Program Files/Blast Radius/XMetaL 4.6/Style/MathFlow/product.lic");

        // initialize image maker
        MathFlowImageWriter imageMaker = new MathFlowImageWriter();
        imageMaker.SetFastRendering(false);

        StylesManager.readStyles();

        String mathStr = "<math><mstyle class='custom1'><mrow><mi>x</mi><mspace linebreak='newline'/><mi>y</mi></mrow></mstyle></math>";
        mathStr = StylesManager.resolveNamedStyles(mathStr);

        for (int i = 0; i < 1; i++) {
            String[] imageFileFullPathName = imageMaker.GenerateImage(mathStr,
                    "24", "black", "white", 96, -1);
            System.out.println(Arrays.toString(imageFileFullPathName));
            System.out.println("width=" + imageMaker.GetWidth() + " height="
                    + imageMaker.GetHeight());
        }
        // Images stay on disk when debug is set.
        if (!debug)
            imageMaker.CleanupImageFiles();

        System.exit(0);
    }

}
