package welmefen.xmetal;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

import java.util.HashMap;
import java.util.Map;

/**
 * The licences the xmetal classes share: features checked out are held until checkInLicenses.
 */
public class MathFlowLicense extends welmefen.license.MathFlowLicense {
    private static final MathFlowLicense instance = new MathFlowLicense();
    private final Map<String, License> licenses = new HashMap<>();
    private final Map<String, FlexlmException> refusals = new HashMap<>();

    public static MathFlowLicense getInstance() {
        return instance;
    }

    public void checkOutLicense(String feature) {
        if (!licenses.containsKey(feature)) {
            try {
                licenses.put(feature, checkOut(feature));
            } catch (FlexlmException e) {
                refusals.put(feature, e);
            }
        }
    }

    public void checkInLicenses() {
        for (License license : licenses.values()) {
            license.checkin();
        }
        licenses.clear();
    }

    public boolean hasEditor() {
        return licenses.containsKey(EDITOR_FEATURE);
    }

    public int getCookie() {
        return hasEditor() ? 870249 : 0;
    }

    /**
     * CHECKED_OUT, else the error number of the feature's last refusal, else NOT_CHECKED_OUT.
     */
    public int LicenseStatus(String feature) {
        if (licenses.containsKey(feature)) {
            return FlexlmConstants.CHECKED_OUT;
        }
        FlexlmException e = refusals.get(feature);
        return e == null ? FlexlmConstants.NOT_CHECKED_OUT : e.getErrorNumber();
    }

    public String getHostID() {
        return License.getHostID();
    }

    /**
     * The editor licence's status, checking it out if it is not held, and the host ID.
     */
    public String reportStatus() {
        checkOutLicense(EDITOR_FEATURE);
        return "MathFlow Editor:\t"
                + (hasEditor() ? "licensed" : "refused (" + LicenseStatus(EDITOR_FEATURE) + ")")
                + "\nHost ID: " + getHostID();
    }
}
