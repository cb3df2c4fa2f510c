// Stand-in for the maker's PrintCryption2 library (not available): decrypts "rsa-pkcs1-oaep" session keys.
package com.dranotia.printcryption2lib.decryption.keymanagement;

import com.dranotia.printcryption2lib.RSAEncryption;
import com.dranotia.printcryption2lib.decryption.PrintcryptionDecryptionException;
import com.dranotia.printcryption2lib.decryption.domain.Key;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Reverses RSAEncryption: the Base64 key data is decrypted with the private key. A wrong key fails
 * the OAEP check and gives error code 4.
 */
public class Rsa_Pkcs1_OAEP_KeyHandler implements KeyHandler {

    private final PrivateKey privateKey;

    public Rsa_Pkcs1_OAEP_KeyHandler(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public byte[] decryptSessionKey(Key key) throws PrintcryptionDecryptionException {
        try {
            Cipher cipher = Cipher.getInstance(RSAEncryption.TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(Base64.getDecoder().decode(key.keydata.base64));
        } catch (GeneralSecurityException e) {
            throw new PrintcryptionDecryptionException(4, "Invalid key: " + e.getMessage());
        }
    }
}
