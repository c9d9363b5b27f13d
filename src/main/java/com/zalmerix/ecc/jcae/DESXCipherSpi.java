/*
 * Cipher SPI for DESX that accepts only a secret key whose algorithm name is exactly "DESX" and
 * whose encoding is 24 bytes, and reports a fixed key size for it.
 */
package com.zalmerix.ecc.jcae;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.SecretKey;

public final class DESXCipherSpi extends DESSpi {
    public DESXCipherSpi() {
        super("DESX");
    }

    protected final int engineGetKeySize(Key key)
        throws InvalidKeyException
    {
        if (!(key instanceof SecretKey)
            || !key.getAlgorithm().equals("DESX"))
        {
            throw new InvalidKeyException("Invalid DESX key.");
        }

        if (key.getEncoded().length != 24)
        {
            throw new InvalidKeyException("Invalid DESX key length.");
        }
        return 118;
    }
}
