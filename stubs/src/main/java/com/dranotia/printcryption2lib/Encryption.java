// Stand-in for the maker's PrintCryption2 library (not available): hybrid RSA + AES-GCM encryption of print jobs and files.
package com.dranotia.printcryption2lib;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the format that Decryption reads. All ints are 4-byte big-endian:
 * <pre>
 * "PC2E"                        magic
 * int n                         number of recipients
 * n x (int len, len bytes)      the random AES-256 session key, RSAEncryption-wrapped per public key
 * m x (int len, len bytes)      chunks: AES/GCM/NoPadding ciphertext plus 16-byte tag
 * int 0                         end of payload
 * </pre>
 * Chunk i (from 0) uses the 12-byte nonce of eight zero bytes followed by int i, so chunks cannot be
 * reordered; the key is new for every file, so a nonce is never reused. A chunk holds at most the
 * maximum chunk size of plaintext bytes, or the whole payload in single-chunk mode (the default).
 * An empty payload has no chunks.
 */
public class Encryption {

    private static final Logger logger = LoggerFactory.getLogger(Encryption.class);

    static final byte[] MAGIC = "PC2E".getBytes(StandardCharsets.US_ASCII);
    static final String ALGORITHM = "AES";
    static final String TRANSFORMATION = "AES/GCM/NoPadding";
    static final int AES_KEY_BIT = 256;
    static final int GCM_TAG_BIT = 128;
    static final int GCM_NONCE_LENGTH = 12;

    private boolean singleChunkPayload = true;
    private int maxChunkSize;

    /**
     * In multi-chunk mode the payload is cut into chunks of maxChunkSize plaintext bytes (the last
     * may be shorter). In single-chunk mode maxChunkSize is ignored.
     */
    public void setSingleChunkPayload(boolean singleChunkPayload, int maxChunkSize) {
        this.singleChunkPayload = singleChunkPayload;
        this.maxChunkSize = maxChunkSize;
    }

    /**
     * Returns false, with the error logged, if a key cannot be used; I/O errors are thrown.
     */
    public boolean encryptWithPubKey(String source, String destination, PublicKey[] publicKeys) throws IOException {
        try (FileInputStream inputStream = new FileInputStream(source)) {
            return encrypt(inputStream, destination, publicKeys);
        }
    }

    public boolean encryptWithPubKey(byte[] payload, String destination, PublicKey[] publicKeys) throws IOException {
        return encrypt(new ByteArrayInputStream(payload), destination, publicKeys);
    }

    private boolean encrypt(InputStream inputStream, String destination, PublicKey[] publicKeys) throws IOException {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(AES_KEY_BIT);
            SecretKey sessionKey = generator.generateKey();

            // Keys are wrapped before the destination is opened, so an unusable key leaves no file.
            List<byte[]> wrappedKeys = new ArrayList<>();
            for (PublicKey publicKey : publicKeys) {
                wrappedKeys.add(new RSAEncryption(publicKey).encrypt(sessionKey.getEncoded()));
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            int chunkSize = singleChunkPayload ? Integer.MAX_VALUE : maxChunkSize;
            try (DataOutputStream out = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(destination)))) {
                out.write(MAGIC);
                out.writeInt(wrappedKeys.size());
                for (byte[] wrappedKey : wrappedKeys) {
                    out.writeInt(wrappedKey.length);
                    out.write(wrappedKey);
                }

                int chunkIndex = 0;
                byte[] chunk;
                while ((chunk = inputStream.readNBytes(chunkSize)).length > 0) {
                    cipher.init(Cipher.ENCRYPT_MODE, sessionKey, chunkParameters(chunkIndex++));
                    byte[] encryptedChunk = cipher.doFinal(chunk);
                    out.writeInt(encryptedChunk.length);
                    out.write(encryptedChunk);
                }
                out.writeInt(0);
                logger.debug("Encrypted {} chunk(s) for {} key(s) into {}", chunkIndex, wrappedKeys.size(),
                        destination);
            }
            return true;
        } catch (GeneralSecurityException e) {
            logger.error("Failed to encrypt {}", destination, e);
            return false;
        }
    }

    static GCMParameterSpec chunkParameters(int chunkIndex) {
        byte[] nonce = ByteBuffer.allocate(GCM_NONCE_LENGTH).putInt(GCM_NONCE_LENGTH - 4, chunkIndex).array();
        return new GCMParameterSpec(GCM_TAG_BIT, nonce);
    }
}
