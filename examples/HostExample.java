/*
 * Configures the plug-in's utility object with an absolute application folder, a home directory, a
 * license file and an optional documentation folder, then prints the help index and, after
 * checking out a license, the license status. An image writer then renders the MathML at size 24
 * three times: a preview, a fast-rendering preview, and an image with colours and dpi. The image
 * files are cleaned up, and an editor window is opened on the same MathML. The program prints the
 * result code and formatted MathML, then waits for Enter before disposing of the window.
 */
import java.io.File;
import java.util.Arrays;

import welmefen.xmetal.MathFlowImageWriter;
import welmefen.xmetal.MathFlowJFrame;
import welmefen.xmetal.MathFlowUtil;

/**
 * The host XML editor's part: sets up the plug-in, renders an equation to an image and opens an
 * equation editor, printing what each call returns.
 * Arguments: [MathML] [application folder, default host] [documentation folder or URL].
 */
public class HostExample {
    public static void main(String[] args) throws Exception {
        String mathml = args.length > 0 ? args[0] : "<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>";
        // A relative folder, including the default "host", is resolved against the working
        // directory, so the license path built from it is absolute.
        String appPath = new File(args.length > 1 ? args[1] : "host").getAbsolutePath();

        MathFlowUtil util = new MathFlowUtil();
        util.SetApplicationPath(appPath);
        util.SetUserHomeDirectory("HOME");
        util.SetLicenseSource(appPath + "/MathFlow/product.lic");
        if (args.length > 2) {
            util.SetDocumentationPath(args[2]);
        }
        System.out.println("help index: " + util.getHelpIndex());
        // The license is checked out before its status is read, so the printed status follows that
        // checkout.
        util.CheckOutLicense();
        System.out.println("LicenseStatus: " + util.LicenseStatus(welmefen.license.MathFlowLicense.EDITOR_FEATURE));

        MathFlowImageWriter writer = new MathFlowImageWriter();
        writer.SetFastRendering(false);
        System.out.println("GeneratePreviewImage: " + Arrays.toString(writer.GeneratePreviewImage(mathml, "24")));
        System.out.println("width " + writer.GetWidth() + " height " + writer.GetHeight() + " ascent " + writer.GetAscent());
        writer.SetFastRendering(true);
        System.out.println("fast: " + Arrays.toString(writer.GeneratePreviewImage(mathml, "24")));
        // Fast rendering is switched off again so GenerateImage does not inherit the fast setting
        // from the preview above.
        writer.SetFastRendering(false);
        System.out.println("GenerateImage: " + Arrays.toString(writer.GenerateImage(mathml, "24", "black", "white", 96, -1)));
        writer.CleanupImageFiles();

        MathFlowJFrame editor = new MathFlowJFrame();
        editor.SetMathML(mathml);
        editor.SetPointSize(24);
        System.out.println("GetPointSize: " + editor.GetPointSize());
        editor.SetWindowTitle("HostExample");
        editor.DoDialog();
        System.out.println("CallbackInfo: " + editor.CallbackInfo());
        System.out.println("GetFormattedMathML: " + editor.GetFormattedMathML(0, 1, 0, "m", 0));

        System.out.println("Press Enter to quit.");
        System.in.read();
        editor.Dispose();
        // System.exit is needed because an open Swing window keeps the JVM alive after main
        // returns.
        System.exit(0);
    }
}
