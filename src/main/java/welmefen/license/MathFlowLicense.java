package welmefen.license;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;

import welmefen.util.DSIProductInfo;

/**
 * Checks MathFlow features out through the FlexLM library.
 */
public class MathFlowLicense
{
    public static final String EDITOR_FEATURE = "MathFlowEditor";

    /**
     * Checks the feature out at the version the host set, from its licence source, else from its
     * second licence source when there is one.
     */
    protected static License checkOut(String feature) throws FlexlmException
    {
        String version = DSIProductInfo.getVersionInfo();
        try
        {
            return new License(new telberenInfo(), feature, version, DSIProductInfo.getLicenseSource());
        }
        catch (FlexlmException e)
        {
            String second = DSIProductInfo.getSecondLicenseSource();
            if (second == null)
            {
                throw e;
            }
            return new License(new telberenInfo(), feature, version, second);
        }
    }
}
