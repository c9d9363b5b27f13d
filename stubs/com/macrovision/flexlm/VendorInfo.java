package com.macrovision.flexlm;

import java.security.PublicKey;

/**
 * Stand-in of the FlexLM library (not its code): what a vendor hands to a check-out. The stand-in
 * reads only the vendor name.
 */
public abstract class VendorInfo {
    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int strength);

    public abstract int[] getEncryptionSeeds();

    public abstract int[] getVendorKeys();

    public abstract int[] getCroKeys();

    public abstract int getDefaultStrength();
}
