import java.security.InvalidKeyException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The caller's part for DESXCipherSpi: registers it under "DESX", encrypts and decrypts a text
 * with a 24-byte DESX key, and shows that a DES key is refused.
 */
public class DesxExample {
    public static void main(String[] args) throws Exception {
        Provider provider = new Provider("DesxExample", "1.0", "DESX") {
        };
        provider.put("Cipher.DESX", "com.zalmerix.ecc.jcae.DESXCipherSpi");

        String text = args.length > 0 ? args[0] : "A text of several DES blocks.";
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 7 + 1);
        }
        SecretKeySpec desxKey = new SecretKeySpec(key, "DESX");

        Cipher cipher = Cipher.getInstance("DESX", provider);
        cipher.init(Cipher.ENCRYPT_MODE, desxKey);
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        System.out.println("encrypted: " + java.util.HexFormat.of().formatHex(encrypted));

        cipher.init(Cipher.DECRYPT_MODE, desxKey);
        System.out.println("decrypted: " + new String(cipher.doFinal(encrypted), "UTF-8"));

        try {
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[8], "DES"));
        } catch (InvalidKeyException e) {
            System.out.println("DES key refused: " + e.getMessage());
        }
    }
}
