/*
 * Wraps the structure editor frame for a host program and adds capitalized methods that set MathML
 * and point size, show and hide the window, and read back the result. DoDialog shows the window
 * only after a license with the expected cookie is confirmed, or when standalone mode skips that
 * check. It also registers the window with MathFlowUIManager, which positions it and writes the
 * options when the last editor is hidden. Closing either prints and exits the JVM in standalone
 * mode or hides the window and clears inModalLoop. Static counters shared by all frames are read
 * from and written to the export options and passed on by versionCheck.
 */
package welmefen.xmetal;

import com.telberen.mathflow.sdk.editor.StructureEditorFrame;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

@SuppressWarnings("serial")
public class MathFlowJFrame extends StructureEditorFrame {
    /**
     * A license counts only if hasEditor() is true and getCookie() returns exactly this value.
     */
    private static final int OUT_COOKIE = 870249;
    private boolean hasEditor = false;
    /**
     * Set only by main's -standalone flag; it makes DoDialog treat the license as present.
     */
    static private boolean skipLicense = false;
    /**
     * Switches closeEditorWindow to the print-and-exit path.
     */
    private static boolean isStandAlone = false;

    /**
     * Loaded as a custom toolbar only when the inherited newPrefLoaded flag is false.
     */
    private final String old_toolbar_configfile = DSIProductInfo.getXMetaLCustomDir()
            + "/MathFlow/auxiliary/toolbar.xml";
    protected String callbackMacro;
    /**
     * Set to true at the end of a successful DoDialog and cleared by the embedded close path; it
     * stays false if DoDialog fails the license check.
     */
    private boolean inModalLoop = false;
    /**
     * Shared by every frame. It is incremented on each writeExportOptions call while the equation
     * is tainted, saved as "editorCount", and reset to 0 when versionCheck decides to send.
     */
    static private int editorCount;
    /**
     * Read from the "vck" option; when true, versionCheck does nothing.
     */
    static private boolean vc_kill = false;
    static {
        // Runs once when the class loads, so the look and feel is in place before any frame is
        // constructed.
        UIManager.initMathFlowLookAndFeel();
    }

    /**
     * Create a new EquationEditor window.
     */
    public MathFlowJFrame() throws LicenseException {
        super();
        // Makes the frame displayable (its native peer exists) before Init runs.
        addNotify();
        Init();
    }

    protected void updateEditorPanel() {
        if (!newPrefLoaded) {
            this.addCustomToolbar(old_toolbar_configfile);
        }
        super.updateEditorPanel();
    }

    protected void closeEditorWindow() {
        // When the inherited shouldCallNotify flag is set, closing does nothing here: no geometry
        // is saved and inModalLoop is not changed.
        if (shouldCallNotify) {
            return;
        }
        // Standalone: print the MathML if the edit completed, save geometry, write options through
        // Dispose and exit the JVM. Embedded: save geometry, close the error handler, hide the
        // window, tell MathFlowUIManager (the last editor hidden writes the options) and clear
        // inModalLoop.
        if (isStandAlone) {
            // A callback value of 1 is the one CallbackInfo reports as "Completed".
            if (getCallbackInfo() == 1) {
                System.out.println(GetFormattedMathML(0, 0, 0, "", 0));
            }
            // Geometry is recorded before Dispose, which writes the export options.
            setInitialSize(getSize());
            setInitialPosition(getLocationOnScreen());
            Dispose();
            System.exit(0);
        } else {
            // getLocationOnScreen throws IllegalComponentStateException unless the window is
            // showing, so the geometry is read before setVisible(false).
            setInitialSize(getSize());
            setInitialPosition(getLocationOnScreen());
            closeErrorHandler();
            setVisible(false);
            MathFlowUIManager.notifyEditorHidden(this);
            inModalLoop = false;
        }
    }

    /**
     * All setOption calls happen before the superclass call, so it sees the new values. Each call
     * while the equation is tainted raises editorCount by one.
     */
    protected void writeExportOptions() {
        if (optionsInfo != null) {
            optionsInfo.setOption("product", VersionInfo.getProduct());
            optionsInfo.setOption("version", VersionInfo.getVersion());
            optionsInfo.setOption("release", VersionInfo.getRelease());
            if (isEquationTainted()) {
                editorCount++;
            }
            optionsInfo.setOption("editorCount", editorCount + "");
            // "vck" is rewritten only if it is already in the options; this method never creates
            // the key.
            if (optionsInfo.getOption("vck") != null) {
                optionsInfo.setOption("vck", "" + vc_kill);
            }
            // lmhostid is stored only when the host ID is non-null and non-empty.
            if (MathFlowLicense.getInstance().getHostID() != null
                    && MathFlowLicense.getInstance().getHostID().length() > 0) {
                optionsInfo.setOption("lmhostid", MathFlowLicense.getInstance()
                        .getHostID());
            }

        }
        super.writeExportOptions();
    }

    protected void readExportOptions() {
        // The superclass reads first, and only then are the values parsed. A non-numeric
        // "editorCount" makes Integer.parseInt throw NumberFormatException out of this method.
        super.readExportOptions();

        String str = optionsInfo.getOption("editorCount");
        if (str != null) {
            editorCount = Integer.parseInt(str);
        }
        str = optionsInfo.getOption("vck");
        if (str != null) {
            // Any value other than a case-insensitive "true" turns vc_kill off.
            vc_kill = "true".equalsIgnoreCase(str);
        }
    }

    public void Init() {

        try {
            // A missing icon resource leads to the NullPointerException caught below, and the
            // frame keeps its default icon.
            setIconImage(new ImageIcon(getClass().getResource(
                    "MF-icon.gif")).getImage());
        } catch (NullPointerException npe) {
        }

        // The options file is set only when a preference directory is known, and it is set before
        // init() runs.
        if (ApplicationInfo.getPrefDir().length() > 0) {
            optionsInfo.setFile(ApplicationInfo.getPrefDir()
                    + ApplicationInfo.getPrefFileName());
        }
        init();

    }

    protected void showAboutBox() {
        // Created on first request and reused after that.
        if (aboutBox == null) {
            aboutBox = new MathFlowJAboutBox(this);
        }
        aboutBox.setVisible(true);
    }

    /**
     * If the license check fails, this checks out the editor feature and then checks again. If the
     * check still fails, it shows an error and returns without showing the window, and inModalLoop
     * stays false.
     */
    public void DoDialog() {
        if (skipLicense) {
            hasEditor = true;
        } else {
            hasEditor = MathFlowLicense.getInstance().hasEditor()
                    && MathFlowLicense.getInstance().getCookie() == OUT_COOKIE;
        }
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
            return;
        }

        // The shared size and location are taken from this frame only until something first sets
        // them; after that, every editor takes its geometry from MathFlowUIManager.
        if (!MathFlowUIManager.isDimensionUpdated()) {
            MathFlowUIManager.setSize(getSize());
            MathFlowUIManager.setLocation(getLocation());
        }
        // Called before show(), so the cascaded size and location are applied before the window
        // appears.
        MathFlowUIManager.notifyEditorShown(this);
        show();
        inModalLoop = true;
    }

    public boolean InModalLoop() {
        return inModalLoop;
    }

    public void Hide() {
        // Hiding from the host goes through the same path as the user closing the window.
        closeEditorWindow();
    }

    public void Dispose() {
        writeExportOptions();
        dispose();
    }

    /**
     * The value 0 maps to "Canceled", 1 to "Completed" and 2 to "NoLicense". Any other value gives
     * "NoLicense" if hasEditor is false and "Undefined" otherwise, so 3 with a license gives
     * "Undefined".
     */
    public String CallbackInfo() {
        String info = "Undefined";
        if (getCallbackInfo() == 0) {
            info = "Canceled";
        } else if (getCallbackInfo() == 1) {
            info = "Completed";
        } else if (getCallbackInfo() == 2
                || hasEditor == false) {
            info = "NoLicense";
        }
        return info;
    }

    public void SetPointSize(int ptSize) {
        setEquationPointSize(ptSize);
    }

    public int GetPointSize() {
        return getEquationPointSize();
    }

    public void SetWindowTitle(String title) {
        setTitle(title);
    }

    public void SetMathML(String mathML) {
        super.setMathML(mathML);
    }

    public String GetFormattedMathML(int selectionType, int namespaceType,
            int entityType, String pathStub, int numSpaces) {
        String mathml = super.getFormattedMathML(selectionType, namespaceType,
                entityType, pathStub, numSpaces);
        // Empty templates, open/close or self-closing, become an mi holding U+25A1. For example,
        // pathStub "m" turns "<m:template/>" into "<m:mi>&#x25A1;</m:mi>", and pathStub "" turns
        // "<template/>" into "<mi>&#x25A1;</mi>". The patterns are regular expressions.
        String prefix = pathStub == null || pathStub.isEmpty() ? "" : pathStub + ":";
        String emptyMOBJstr = "<" + prefix + "template></" + prefix + "template>";
        String emptyMOBJstr2 = "<" + prefix + "template/>";
        String repmathml = "<" + prefix + "mi>&#x25A1;</" + prefix + "mi>";
        mathml = mathml.replaceAll(emptyMOBJstr, repmathml).replaceAll(
                emptyMOBJstr2, repmathml);
        // Trims leading and trailing whitespace after the template replacement.
        return mathml.trim();
    }

    protected void versionCheck() {
        // When vc_kill is true, no data is sent, and editorCount and lastSend are left unchanged.
        if (!vc_kill) {
            VersionCheck.setDS_Product("MFXM");
            VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
            // Takes the first three characters of the upper-cased OS name, e.g. "Windows 10" gives
            // "WIN"; a name shorter than three characters throws.
            VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,
                    3));
            VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
            VersionCheck.setDS_UserTime(userTime.toString());
            VersionCheck.setLastSend(lastSend);
            VersionCheck.setSendInterval(sendInterval);
            VersionCheck.setMF_HAppVers(DSIProductInfo.getXMVersion() + "");
            VersionCheck.setMF_JREVers(SystemInfo.JAVA_VERSION);
            VersionCheck.SetMFLicenseInfo();
            VersionCheck.setMF_EqCount(editorCount + "");
            // The count is reset only when shouldSend returns true, after it has been passed to
            // setMF_EqCount above.
            if (VersionCheck.shouldSend(lastSend, sendInterval)) {
                editorCount = 0;
            }
            String vcurl = VersionCheck.versionCheck(lastSend, sendInterval);
            // lastSend changes only when versionCheck returns a non-null value.
            if (vcurl != null) {
                lastSend = vcurl;
            }
        }
    }

    public static void main(String[] args) {

        Hashtable<String, String> htUserArgs = new Hashtable<String, String>();
        // build an array of user arguments
        for (int i = 0; i < args.length; i++) {
            // Parses "-name value" pairs into lowercase keys. A flag at the end, or one followed
            // by another "-" token, gets "". For example, "-standalone -x 5" gives standalone=""
            // and x="5". Tokens without a dash that are not consumed as values are ignored, and an
            // empty argument makes charAt(0) throw.
            if (args[i].charAt(0) == '-') {
                String argname = args[i].substring(1).toLowerCase();
                String argvalue = i + 1 < args.length ? args[i + 1] : null;
                if (argvalue == null) {
                    htUserArgs.put(argname, "");
                } else { // the next value is either another argument (so this
                    // one has no value) or the value of this argument
                    if (argvalue.length() > 0 && argvalue.charAt(0) == '-') {
                        htUserArgs.put(argname, "");
                    } else {
                        htUserArgs.put(argname, argvalue);
                        i++;
                    }
                }
            }
        }

        // process the standalone argument
        if (htUserArgs.containsKey("standalone")) {
            System.out.println("is standalone");
            // Standalone mode both skips the license check and makes closing print the MathML and
            // exit.
            skipLicense = true;
            isStandAlone = true;
        }

        // get needed references
        MathFlowUtil mathFlowUtil = new MathFlowUtil();
        mathFlowUtil.SetApplicationPath("C:/Program Files/XMetaL 5.1/Author");
        mathFlowUtil
                .SetLicenseSource("C:/Program Files/XMetaL 5.1/Author/MathFlow/product.lic");

        DSIProductInfo
                .setCharMapFile("/Volumes/C/Program Files/XMetaL 7.0/Author/MathFlow/auxiliary/charmap.txt");

        try {
            MathFlowJFrame mathFlowJFrame = new MathFlowJFrame();

            StringBuffer eqnStr = new StringBuffer(
                    "<m:math altimg-valign='10' xmlns:m='http://www.w3.org/1998/Math/MathML'>");
            eqnStr.append("<m:mi>a&alpha;b<?aip:bold and italic?><?aip:none?>m<?aip:none?><?aip:normal?>y</m:mi>");
            eqnStr.append("<m:mo>=</m:mo>");
            eqnStr.append("<m:mn>5</m:mn>");
            eqnStr.append("</m:math>");

            String eqnWithId = eqnStr.toString();
            // MathML is set before DoDialog so that the window opens showing it.
            mathFlowJFrame.SetMathML("<m:math><m:mi>a&alpha;</m:mi></m:math>");
            mathFlowJFrame.DoDialog();

        } catch (LicenseException e) {
            // A LicenseException from the constructor is only printed, and no window is shown.
            e.printStackTrace();
        }

    }

}
