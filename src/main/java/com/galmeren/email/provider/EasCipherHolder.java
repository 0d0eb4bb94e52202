/*
 * Holds the key, cipher and work buffers for one ciphering session: initCipher builds the key and
 * cipher from Base64-encoded constants, and release drops every reference so the holder can be
 * reused or collected.
 */
package com.galmeren.email.provider;

import com.common.codec.text.encoding.CodecException;
import com.common.codec.text.encoding.TextCodec;
import com.galmeren.eas.util.Base64Coder;

import java.io.IOException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holder object which holds the various items required for ciphering
 */
public final class EasCipherHolder {
    byte[] digest;
    byte[] buffer;
    private Cipher cipher;
    private String tag;
    private Key secretKey;
    /**
     * Static and public, so one counter is shared by all holders; neither method here changes it.
     */
    public static long sequence = 0;
    private static byte[] keyBytes;
    
    
    /**
     * Method that init the Cipher
     */
    public final void initCipher() throws CodecException, IOException, NoSuchAlgorithmException, NoSuchPaddingException {
        if (secretKey != null) {
            secretKey = null;
        }

        secretKey = new SecretKeySpec(Base64Coder.decode("VGofs0ulXHTfP3LtwDKudf=="),
                new String(Base64Coder.decode("QUVT")));
        // getInstance returns an uninitialized cipher, and this method never binds it to
        // secretKey.
        cipher = Cipher.getInstance(new String(TextCodec.decode("QUVT")));
    }

    /**
     * Method to release the items held
     */
    public final void release() {
        this.secretKey = null;
        this.cipher = null;
        // keyBytes is static, so releasing any holder clears it for all of them.
        keyBytes = null;
        tag = null;
        this.buffer = null;
        this.digest = null;
    }
}
