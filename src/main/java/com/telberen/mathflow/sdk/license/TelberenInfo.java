package com.telberen.mathflow.sdk.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * Vendor settings handed to the FlexLM library; the vendor name from getVendorName is also passed
 * into every public key built here.
 */
public class TelberenInfo extends VendorInfo
	implements FlexlmConstants
{

	/*=================
	  public interface
	  ================= */

	public TelberenInfo() throws FlexlmException
	{
	}

	/*----------------------------------- FlexLM overrides -----*/

	/**
	 * Returns the FlexLM vendor name.
	 */

	public String getVendorName() { return "telberen"; }

	/**
	 * Returns the public key for the given encryption strength,
	 * or null if there is none.
	 */

	public PublicKey getPublicKey( int p_serialEncrypt )
	{
		// Only strengths 2, 3 and 4 have a key; any other value returns null, so callers must
		// check. A new key object is built on every call. getDefaultStrength returns 4, the
		// highest case here.
		switch ( p_serialEncrypt )
		{
		case 2: return new FlexlmPublicKey( getVendorName(), "669BD4385F7140EBC2D06A2D7731EC96" );
		case 3: return new FlexlmPublicKey( getVendorName(), "669CE4F94AF159A3D429C4FFE9EF4E20FA81DDBE056B" );
		case 4: return new FlexlmPublicKey( getVendorName(), "6608E01BD4FC683DA806598DB9474FC612ED31C7ACB2A4F0B64E55BE414E93" );
		default: return null;

		}
	}

	/**
	 * Returns the encryption seeds.
	 */

	public int[] getEncryptionSeeds() { return new int[]{ 0, 0 }; }

	/**
	 * Returns the vendor keys.
	 */

	public int[] getVendorKeys() { return new int[]{ 0, 0, 0, 0 }; }

	/**
	 * Returns the CRO keys.
	 */

	public int[] getCroKeys() { return new int[]{ 0, 0 }; }

	/**
	 * Returns the default encryption strength.
	 */

	public int getDefaultStrength() { return 4; }

}
