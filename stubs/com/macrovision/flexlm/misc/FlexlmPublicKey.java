package com.macrovision.flexlm.misc;

import java.security.PublicKey;
import java.util.HexFormat;

/**
 * Stand-in of the FlexLM library (not its code): a vendor's public key over the bytes of its hex
 * text. The check-out stand-in never reads it.
 */
public class FlexlmPublicKey implements PublicKey {
    private final byte[] key;

    public FlexlmPublicKey(String vendor, String hexKey) {
        key = HexFormat.of().parseHex(hexKey);
    }

    public String getAlgorithm() {
        return "FlexLM";
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return key.clone();
    }
}
