/*
 * Implements a CipherSpi for DESX in ECB mode by whitening each 8-byte block with two key halves
 * around the JDK's DES. Input is buffered in pending between calls, and only whole blocks are
 * processed. A padded decryption holds back its last block so doFinal can strip PKCS#5 padding.
 * Each init reads the key parts, builds a fresh DES cipher and clears pending, so init must come
 * before any update or doFinal.
 */
package com.zalmerix.ecc.jcae;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESX in ECB mode over the JDK's DES: the 24-byte key holds K, K1 and K2, and a block is
 * encrypted as K2 xor DES_K(P xor K1). The subclass's engineGetKeySize checks the key.
 */
public abstract class DESSpi extends CipherSpi {
    private final String algorithm;
    /**
     * Holds input not yet processed: a trailing partial block, or for padded decryption the
     * held-back last block.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean padding = true, encrypting;
    /**
     * K1 is key bytes 8–15 and K2 bytes 16–23; DES itself is keyed with bytes 0–7.
     */
    private byte[] k1, k2;
    private Cipher des;

    protected DESSpi(String algorithm) {
        this.algorithm = algorithm;
    }

    protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
        if (!mode.equalsIgnoreCase("ECB")) {
            throw new NoSuchAlgorithmException(algorithm + " supports only ECB mode");
        }
    }

    protected void engineSetPadding(String name) throws NoSuchPaddingException {
        padding = name.equalsIgnoreCase("PKCS5Padding");
        if (!padding && !name.equalsIgnoreCase("NoPadding")) {
            throw new NoSuchPaddingException(algorithm + " supports only PKCS5Padding and NoPadding");
        }
    }

    protected int engineGetBlockSize() {
        return 8;
    }

    protected int engineGetOutputSize(int inputLen) {
        int n = pending.size() + inputLen;
        // Padded encryption always adds 1 to 8 bytes. For example, 3 pending plus 10 new gives 13,
        // rounded up to 16; an exact 16 becomes 24.
        return encrypting && padding ? n + 8 - n % 8 : n;
    }

    protected byte[] engineGetIV() {
        return null;
    }

    protected AlgorithmParameters engineGetParameters() {
        return null;
    }

    protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
        // Relies on the subclass's engineGetKeySize to throw InvalidKeyException before the key
        // bytes are sliced.
        engineGetKeySize(key);
        byte[] k = key.getEncoded();
        k1 = Arrays.copyOfRange(k, 8, 16);
        k2 = Arrays.copyOfRange(k, 16, 24);
        encrypting = opmode == Cipher.ENCRYPT_MODE;
        try {
            des = Cipher.getInstance("DES/ECB/NoPadding");
        } catch (GeneralSecurityException e) {
            throw new ProviderException(e);
        }
        des.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k, 0, 8, "DES"));
        // Leftover input from an earlier operation is discarded.
        pending.reset();
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("ECB takes no parameters");
        }
        engineInit(opmode, key, random);
    }

    protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("ECB takes no parameters");
        }
        engineInit(opmode, key, random);
    }

    protected byte[] engineUpdate(byte[] in, int off, int len) {
        if (len > 0) {
            pending.write(in, off, len);
        }
        byte[] data = pending.toByteArray();
        int n = data.length - data.length % 8;
        // A padded decryption keeps its last block for doFinal.
        if (!encrypting && padding && n == data.length && n > 0) {
            n -= 8;
        }
        pending.reset();
        pending.write(data, n, data.length - n);
        return crypt(data, n);
    }

    protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
        throws ShortBufferException
    {
        // Pending is captured before the update consumes it, so copy can restore it if the output
        // buffer is too small.
        return copy(pending.toByteArray(), engineUpdate(in, off, len), out, outOff);
    }

    protected byte[] engineDoFinal(byte[] in, int off, int len)
        throws IllegalBlockSizeException, BadPaddingException
    {
        if (len > 0) {
            pending.write(in, off, len);
        }
        byte[] data = pending.toByteArray();
        pending.reset();
        if (encrypting && padding) {
            // p ranges from 1 to 8: 13 bytes get three bytes of 3, and 16 bytes get a whole extra
            // block of 8s.
            int p = 8 - data.length % 8;
            data = Arrays.copyOf(data, data.length + p);
            Arrays.fill(data, data.length - p, data.length, (byte) p);
        }
        if (data.length % 8 != 0) {
            throw new IllegalBlockSizeException("Input length not multiple of 8 bytes");
        }
        byte[] out = crypt(data, data.length);
        if (encrypting || !padding) {
            return out;
        }
        // An empty result gives p = 0, which is rejected. A last byte above 127 reads as negative
        // and is rejected too.
        int p = out.length == 0 ? 0 : out[out.length - 1];
        boolean bad = p < 1 || p > 8;
        for (int i = 1; !bad && i <= p; i++) {
            bad = out[out.length - i] != p;
        }
        if (bad) {
            throw new BadPaddingException("Given final block not properly padded");
        }
        return Arrays.copyOf(out, out.length - p);
    }

    protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException
    {
        return copy(pending.toByteArray(), engineDoFinal(in, off, len), out, outOff);
    }

    /**
     * When the result does not fit, the pending input saved before is put back.
     */
    private int copy(byte[] saved, byte[] result, byte[] out, int outOff) throws ShortBufferException {
        if (result.length > out.length - outOff) {
            pending.reset();
            pending.writeBytes(saved);
            throw new ShortBufferException("Output buffer too short");
        }
        System.arraycopy(result, 0, out, outOff, result.length);
        return result.length;
    }

    private byte[] crypt(byte[] data, int len) {
        // Encryption XORs K1 before DES and K2 after. Decryption undoes this in reverse order: XOR
        // K2, DES-decrypt, then XOR K1.
        byte[] before = encrypting ? k1 : k2, after = encrypting ? k2 : k1;
        for (int i = 0; i < len; i++) {
            // XORs data in place; every caller passes a fresh array from toByteArray or copyOf.
            data[i] ^= before[i % 8];
        }
        byte[] out = len == 0 ? new byte[0] : des.update(data, 0, len);
        for (int i = 0; i < len; i++) {
            out[i] ^= after[i % 8];
        }
        return out;
    }
}
