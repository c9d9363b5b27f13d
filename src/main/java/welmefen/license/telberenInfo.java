package welmefen.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * Supplies the vendor name, public keys and key values that the FlexLM library reads for this
 * vendor.
 */
public class telberenInfo extends VendorInfo implements FlexlmConstants
{
    public telberenInfo() throws FlexlmException
    {
    }

    public String getVendorName()
    {
        return "telberen";
    }

    /**
     * Indices 0 and 1, and any index outside 0 to 4, yield null. Only 2, 3 and 4 build a key, each
     * tied to the vendor name below.
     */
    public PublicKey getPublicKey(int key_index)
    {
        switch (key_index)
        {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return new FlexlmPublicKey(getVendorName(),
                                           "669BD4385F7140EBC2D06A2D7731EC96");
            case 3:
                return new FlexlmPublicKey(getVendorName(),
                                           "669CE4F94AF159A3D429C4FFE9EF4E20FA81DDBE056B");
            case 4:
                return new FlexlmPublicKey(getVendorName(),
                                           "6608E01BD4FC683DA806598DB9474FC612ED31C7ACB2A4F0B64E55BE414E93");
            default:
                return null;
        }
    }
    
    /**
     * Each call returns a new array, so a caller changing it affects no later call.
     */
    public int[] getEncryptionSeeds() 
    {
        int[] seeds = { 0x00000000, 0x00000000 };
        return seeds;
    }
    
    public int[] getVendorKeys() 
    {
        int[] keys = {0x00000000, 0x00000000, 0x00000000, 0x00000000};
        return keys;
    }
    
    public int[] getCroKeys()
    {
        int[] cro_keys = {0x00000000, 0x00000000};
        return cro_keys;
    }
    
    public int getDefaultStrength()
    {
        return 4;
    }
}
