// Stand-in for the maker's PrintCryption2 library (not available): RSA-OAEP encryption of small values such as session keys.
package com.dranotia.printcryption2lib;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Encrypts one block with an RSA public key. The input must fit in one OAEP block (214 bytes for a
 * 2048-bit key). The matching decryption is Rsa_Pkcs1_OAEP_KeyHandler.
 */
public class RSAEncryption {

    /** OAEP with SHA-1 for both the digest and MGF1, the "rsa-pkcs1-oaep" key type. */
    public static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

    private final PublicKey publicKey;

    public RSAEncryption(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public byte[] encrypt(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
