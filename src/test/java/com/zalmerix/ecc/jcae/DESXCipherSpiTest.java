/*
 * Tests DESXCipherSpi through javax.crypto, using a Provider that maps "DESX" to it. One test
 * checks a multi-block round trip, and that one ECB block equals DES of the block XOR key bytes 8
 * to 15, then XOR key bytes 16 to 23. The other checks that wrong keys, another mode and another
 * padding are refused.
 */
package com.zalmerix.ecc.jcae;

import static org.junit.jupiter.api.Assertions.*;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class DESXCipherSpiTest {
    /**
     * Passed straight to getInstance, so no provider is installed for the process.
     */
    static final Provider provider = new Provider("DESXCipherSpiTest", "1.0", "DESX") {
        {
            put("Cipher.DESX", DESXCipherSpi.class.getName());
        }
    };
    /**
     * Fixed, distinct bytes, so the expected block can be worked out again by hand below.
     */
    static final byte[] k = new byte[24];
    static {
        for (int i = 0; i < k.length; i++) {
            k[i] = (byte) (i * 7 + 1);
        }
    }
    static final SecretKeySpec key = new SecretKeySpec(k, "DESX");

    @Test
    void roundTripAndOneBlockIsWhitenedDes() throws Exception {
        // 29 bytes, not a multiple of 8, so the plain "DESX" transform has to pad for the round
        // trip to succeed.
        byte[] text = "A text of several DES blocks.".getBytes("UTF-8");
        Cipher desx = Cipher.getInstance("DESX", provider);
        desx.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = desx.doFinal(text);
        desx.init(Cipher.DECRYPT_MODE, key);
        assertArrayEquals(text, desx.doFinal(encrypted));

        // Pre-whitening: the first block XOR the middle eight key bytes.
        byte[] block = Arrays.copyOf(text, 8), in = block.clone();
        for (int i = 0; i < 8; i++) {
            in[i] ^= k[8 + i];
        }
        // Plain DES from the installed providers, keyed with the first eight key bytes.
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 8, "DES"));
        byte[] expected = des.doFinal(in);
        for (int i = 0; i < 8; i++) {
            expected[i] ^= k[16 + i];
        }
        // With NoPadding and exactly 8 input bytes, the output is just that one whitened block.
        Cipher one = Cipher.getInstance("DESX/ECB/NoPadding", provider);
        one.init(Cipher.ENCRYPT_MODE, key);
        assertArrayEquals(expected, one.doFinal(block));
    }

    @Test
    void otherKeysModesAndPaddingsRefused() throws Exception {
        Cipher desx = Cipher.getInstance("DESX", provider);
        // An 8-byte DES key and a 16-byte DESX key are both refused, so both the algorithm and the
        // 24-byte length are checked.
        assertThrows(InvalidKeyException.class, () -> desx.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 8, "DES")));
        assertThrows(InvalidKeyException.class, () -> desx.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "DESX")));
        // CBC is refused when the cipher is created, and ISO10126 padding is refused as a padding.
        assertThrows(NoSuchAlgorithmException.class, () -> Cipher.getInstance("DESX/CBC/PKCS5Padding", provider));
        assertThrows(NoSuchPaddingException.class, () -> Cipher.getInstance("DESX/ECB/ISO10126Padding", provider));
    }
}
