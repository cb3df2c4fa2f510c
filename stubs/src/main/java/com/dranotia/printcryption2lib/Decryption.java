// Stand-in for the maker's PrintCryption2 library (not available): decrypts what Encryption writes.
package com.dranotia.printcryption2lib;

import com.dranotia.printcryption2lib.decryption.PrintcryptionDecryptionException;
import com.dranotia.printcryption2lib.decryption.domain.Key;
import com.dranotia.printcryption2lib.decryption.domain.KeyData;
import com.dranotia.printcryption2lib.decryption.keymanagement.KeyHandler;
import com.dranotia.printcryption2lib.decryption.keymanagement.Rsa_Pkcs1_OAEP_KeyHandler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the format described on Encryption. Each chunk is checked by its GCM tag before its
 * plaintext is written, so a later failure leaves only whole, authentic chunks in the output.
 */
public class Decryption {

    private static final Logger logger = LoggerFactory.getLogger(Decryption.class);

    /**
     * Errors are logged, not thrown, and give false. The output stream is flushed but not closed.
     */
    public boolean decryptWithPrivateKey(String source, OutputStream outputStream, PrivateKey privateKey) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(source)))) {
            byte[] magic = new byte[Encryption.MAGIC.length];
            in.readFully(magic);
            if (!Arrays.equals(magic, Encryption.MAGIC)) {
                throw new IOException("Not an encrypted payload: " + source);
            }
            SecretKey sessionKey = readSessionKey(in, privateKey);

            Cipher cipher = Cipher.getInstance(Encryption.TRANSFORMATION);
            int chunkIndex = 0;
            int length;
            // A file cut short ends in EOFException instead of the closing 0.
            while ((length = in.readInt()) != 0) {
                byte[] encryptedChunk = new byte[length];
                in.readFully(encryptedChunk);
                cipher.init(Cipher.DECRYPT_MODE, sessionKey, Encryption.chunkParameters(chunkIndex++));
                outputStream.write(cipher.doFinal(encryptedChunk));
            }
            outputStream.flush();
            logger.debug("Decrypted {} chunk(s) from {}", chunkIndex, source);
            return true;
        } catch (PrintcryptionDecryptionException e) {
            logger.error("Unable to decrypt {}: code {}, {}", source, e.getCode(), e.getMessage());
        } catch (IOException | GeneralSecurityException e) {
            logger.error("Unable to decrypt {}", source, e);
        }
        return false;
    }

    /**
     * Reads every wrapped key and keeps the first one the private key opens.
     */
    private SecretKey readSessionKey(DataInputStream in, PrivateKey privateKey)
            throws IOException, PrintcryptionDecryptionException {
        KeyHandler keyHandler = new Rsa_Pkcs1_OAEP_KeyHandler(privateKey);
        SecretKey sessionKey = null;
        int keyCount = in.readInt();
        for (int i = 0; i < keyCount; i++) {
            byte[] wrappedKey = new byte[in.readInt()];
            in.readFully(wrappedKey);
            if (sessionKey == null) {
                Key key = new Key();
                key.keydata = new KeyData();
                key.keydata.base64 = Base64.getEncoder().encodeToString(wrappedKey);
                key.keytype = "rsa-pkcs1-oaep";
                key.keymeta = "";
                try {
                    sessionKey = new SecretKeySpec(keyHandler.decryptSessionKey(key), Encryption.ALGORITHM);
                } catch (PrintcryptionDecryptionException e) {
                    logger.debug("Key {} of {} is not for this private key", i + 1, keyCount);
                }
            }
        }
        if (sessionKey == null) {
            throw new PrintcryptionDecryptionException(4, "No session key matches the private key");
        }
        return sessionKey;
    }
}
