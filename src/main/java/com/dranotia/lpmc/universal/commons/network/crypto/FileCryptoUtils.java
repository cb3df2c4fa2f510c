/*
 * Encrypts a stream into a self-describing file, and decrypts it back, with a fresh AES key per
 * file that is wrapped with RSA. The file holds two tag-length-value records: a KEY record whose
 * value is the RSA-encrypted JSON of KeyInfo, then a PAYLOAD record with length -1 followed by AES
 * ciphertext up to end of file. encrypt makes the key and IV, encryptFile writes both records, and
 * decrypt unwraps the KEY record through getKeyInfoFromInputStream to rebuild the cipher before
 * streaming the rest through writeCipherOut.
 */
package com.dranotia.lpmc.universal.commons.network.crypto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.printcryption2lib.RSAEncryption;
import com.dranotia.printcryption2lib.decryption.PrintcryptionDecryptionException;
import com.dranotia.printcryption2lib.decryption.domain.Key;
import com.dranotia.printcryption2lib.decryption.domain.KeyData;
import com.dranotia.printcryption2lib.decryption.keymanagement.KeyHandler;
import com.dranotia.printcryption2lib.decryption.keymanagement.Rsa_Pkcs1_OAEP_KeyHandler;
import com.dranotia.printcryption2lib.utilities.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCryptoUtils {

	static Logger logger = LoggerFactory.getLogger(FileCryptoUtils.class);
	/**
	 * CBC with PKCS5 padding pads the ciphertext to whole 16-byte blocks and needs the same IV on
	 * decrypt, so the IV travels in KeyInfo.
	 */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String ALGORITHM = "AES";
	private static final int AES_KEY_BIT = 256;
	/**
	 * Used as a byte count, giving a 16-byte IV, one AES block.
	 */
	private static final int IV_LENGTH_BIT = 16;
	private static final int MF_1024 = 1024;
	/**
	 * 16 * 1024 = 16384 bytes, the read buffer on encrypt; it is stored in KeyInfo and decrypt
	 * reads with the same size.
	 */
	private static final int BLOCK_SIZE = 16 * MF_1024;

	/**
	 * Record type codes, each written as the first four bytes of its record.
	 */
	public static enum Tag {
		KEY(1), PAYLOAD(2), INVALID(-1);

		private final int value;
		private final static HashMap<Integer, Tag> TAG_CODE_MAP = new HashMap<>();

		static {
			for (Tag code : Tag.values()) {
				TAG_CODE_MAP.put(code.value, code);
			}
		}

		private Tag(final int value) {
			this.value = value;
		}

		/**
		 * Looks up the tag for a numeric code; unknown codes map to INVALID.
		 */
		public static Tag valueOf(int code) {
			if (TAG_CODE_MAP.containsKey(code)) {
				return TAG_CODE_MAP.get(code);
			}
			return INVALID;
		}

		/**
		 * @return the value
		 */
		public int getValue() {
			return value;
		}
	}

	public static boolean encrypt(String source, String destination, LocalKeys localKeys) {
		boolean flag = false;
		try (FileInputStream inputStream = new FileInputStream(source)) {
			flag = encrypt(inputStream, destination, localKeys);
		} catch (IOException e) {
			logger.error("Failed to encrypt file {}, Error ", source, e);
		}
		return flag;
	}

	public static boolean encrypt(InputStream inputStream, String destination, LocalKeys localKeys) {
		boolean flag = false;
		try {
			// A new random IV and 256-bit AES key on every call, so encrypting the same input
			// twice gives different files.
			byte[] ivBytes = new SecureRandom().generateSeed(IV_LENGTH_BIT);

			KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
			generator.init(AES_KEY_BIT);
			SecretKey secretKey = generator.generateKey();

			File destinationFile = new File(destination);
			// A bare file name has no parent, so no directory is made; mkdirs returning false for
			// an existing directory is only logged.
			if (destinationFile.getParentFile() != null) {
				boolean success = destinationFile.getParentFile().mkdirs();
				logger.debug("Create parent directory {}, success {}", destinationFile.getParentFile().getAbsolutePath(),
						success);
			}

			logger.debug("Encryption START");
			flag = encryptFile(inputStream, destinationFile, ivBytes, secretKey, localKeys);
			logger.debug("Encryption END");
		} catch (Exception e) {
			logger.error("Failed to encrypt", e);
		}

		return flag;
	}

	private static boolean encryptFile(InputStream inputStream, File destinationFile, byte[] ivBytes,
			SecretKey secretKey, LocalKeys localKeys)
			throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			InvalidKeyException {
		boolean flag = false;
		IvParameterSpec parameterSpec = new IvParameterSpec(ivBytes);

		Cipher cipherEncrypt = Cipher.getInstance(TRANSFORMATION);
		// The cipher is set up before the output file is opened, so a bad key or IV fails without
		// creating or truncating the destination.
		cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);
		try (FileOutputStream fileOut = new FileOutputStream(destinationFile);) {
			logger.debug("Encryption KEY START");
			// The IV and AES key become Base64 strings so the record can be JSON; only its
			// RSA-encrypted form reaches the file.
			KeyInfo keyInfo = new KeyInfo(TRANSFORMATION, ALGORITHM, BLOCK_SIZE,
					Base64.getEncoder().encodeToString(ivBytes),
					Base64.getEncoder().encodeToString(secretKey.getEncoded()));
			byte[] keyTagAndLengthAndValue = getKeyInfoTagLengthValue(keyInfo, localKeys.getPublicKey());
			fileOut.write(keyTagAndLengthAndValue);
			logger.debug("Encryption KEY END");

			logger.debug("Encryption PAYLOAD START");
			// PAYLOAD tag 2, then length -1, giving bytes 00 00 00 02 FF FF FF FF, since the
			// ciphertext length is not known before streaming; decrypt reads to end of stream
			// instead.
			byte[] payloadTagAndLength = Utility.concatenateArrays(getBytesFromInt(Tag.PAYLOAD.getValue()),
					getBytesFromInt(-1));
			fileOut.write(payloadTagAndLength);
			// Closing the cipher stream writes the final padded block and also closes fileOut, so
			// the file is complete only once this block exits.
			try (CipherOutputStream cipherOut = new CipherOutputStream(fileOut, cipherEncrypt)) {
				writeCipherOut(BLOCK_SIZE, inputStream, cipherOut);
			}
			flag = true;
			logger.debug("Encryption PAYLOAD END");
		} catch (IOException ex) {
			logger.error("Failed to encrypt", ex);
		}
		return flag;
	}

	public static void decrypt(String source, OutputStream outputStream, LocalKeys localKeys)
			throws PrintcryptionDecryptionException {
		logger.debug("Decryption START");
		try (FileInputStream inputStream = new FileInputStream(source)) {
			logger.debug("Decryption KEY START");
			// Null means the KEY record was missing, cut short or failed to unwrap or parse; it
			// becomes error code 4 below.
			KeyInfo keyInfo = getKeyInfoFromInputStream(inputStream, localKeys.getPrivateKey());
			logger.debug("Decryption KEY END");

			if (keyInfo != null) {
				logger.debug("Decryption and send PAYLOAD START");
				IvParameterSpec parameterSpec = new IvParameterSpec(Base64.getDecoder().decode(keyInfo.iv));
				byte[] decodedKey = Base64.getDecoder().decode(keyInfo.secretKey);
				// The key and cipher are rebuilt from names and bytes stored in the file rather
				// than from the constants above.
				SecretKey secretKey = new SecretKeySpec(decodedKey, 0, decodedKey.length, keyInfo.algorithm);
				Cipher cipherDecrypt = Cipher.getInstance(keyInfo.transformation);
				cipherDecrypt.init(Cipher.DECRYPT_MODE, secretKey, parameterSpec);
				byte[] tagBuffer = new byte[4];
				// If the tag is not PAYLOAD or the stream ends here, nothing is written and
				// decrypt returns normally.
				if (inputStream.read(tagBuffer, 0, tagBuffer.length) != -1) {
					int tag = getIntFromBytes(tagBuffer);
					if (Tag.valueOf(tag) == Tag.PAYLOAD) {
						byte[] lengthBuffer = new byte[4];
						// The four length bytes are read only to skip them; their value, -1 from
						// encryptFile, is not used.
						if (inputStream.read(lengthBuffer, 0, lengthBuffer.length) != -1) {
							// Closing the cipher stream finishes decryption and padding checks,
							// and also closes the caller's outputStream.
							try (CipherOutputStream cipherOut = new CipherOutputStream(outputStream, cipherDecrypt)) {
								writeCipherOut(keyInfo.blockSize, inputStream, cipherOut);
							}
						}
					}
				}
				logger.debug("Decryption and send PAYLOAD END");
			} else {
				throw new PrintcryptionDecryptionException(4, "Invalid key exception");
			}
		} catch (PrintcryptionDecryptionException e) {
			throw e;
		} catch (Exception e) {
			throw new PrintcryptionDecryptionException(4, e.getMessage());
		}
		logger.debug("Decryption END");
	}

	private static void writeCipherOut(Integer blockSize, InputStream inputStream, CipherOutputStream cipherOut)
			throws IOException {
		byte[] buffer = new byte[blockSize];
		int bytesRead;
		int totalKBs = 0;
		int totalMBs = 0;
		// Each chunk is written as soon as it is read, so memory use stays at one buffer whatever
		// the input size.
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			cipherOut.write(buffer, 0, bytesRead);
			// Adds whole kilobytes per read, dropping remainders: full 16384-byte reads add 16
			// each, reaching 1024 after 64 reads, when 1 MB is logged.
			totalKBs += (bytesRead / MF_1024);
			if (totalKBs / MF_1024 > totalMBs) {
				totalMBs = totalKBs / MF_1024;
				logger.debug("Total : {} MBs", totalMBs);
			}
		}
	}

	private static byte[] getKeyInfoTagLengthValue(KeyInfo keyInfo, PublicKey publicKey) {

		try {
			ObjectMapper objectMapper = new ObjectMapper();
			byte[] result;

			// The public fields of KeyInfo become JSON bytes, which are then encrypted with the
			// public key.
			result = objectMapper.writeValueAsBytes(keyInfo);
			RSAEncryption rsaEncryption = new RSAEncryption(publicKey);

			byte[] encryptedKeyInfo = rsaEncryption.encrypt(result);
			// KEY tag 1 and the ciphertext length as four bytes each; a 256-byte value gives 00 00
			// 00 01 00 00 01 00.
			byte[] keyTagAndLength = Utility.concatenateArrays(getBytesFromInt(Tag.KEY.getValue()),
					getBytesFromInt(encryptedKeyInfo.length));
			byte[] keyTagAndLengthAndValue = Utility.concatenateArrays(keyTagAndLength, encryptedKeyInfo);
			return keyTagAndLengthAndValue;
		}

		catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException
				| JsonProcessingException | BadPaddingException e) {
			// Checked crypto and JSON errors become unchecked, and encrypt's catch-all turns them
			// into false.
			throw new IllegalStateException(e);
		}

	}

	/**
	 * Returns null, logging only the message, if the tag is not KEY, the stream ends early, or
	 * unwrapping or JSON parsing fails.
	 */
	private static KeyInfo getKeyInfoFromInputStream(FileInputStream inputStream, PrivateKey privateKey) {
		KeyInfo keyInfo = null;
		byte[] tagBuffer = new byte[4];
		try {
			if (inputStream.read(tagBuffer, 0, tagBuffer.length) != -1) {
				int tag = getIntFromBytes(tagBuffer);
				if (Tag.valueOf(tag) == Tag.KEY) {
					byte[] lengthBuffer = new byte[4];
					if (inputStream.read(lengthBuffer, 0, lengthBuffer.length) != -1) {
						int length = getIntFromBytes(lengthBuffer);
						byte[] valueBuffer = new byte[length];
						if (inputStream.read(valueBuffer, 0, valueBuffer.length) != -1) {

							Key key = new Key();
							KeyData keydata = new KeyData();
							keydata.base64 = Base64.getEncoder().encodeToString(valueBuffer);
							key.keydata = keydata;
							// The raw encrypted bytes go back to Base64 because the key handler
							// takes them in that form inside a Key.
							key.keytype = "rsa-pkcs1-oaep";
							key.keymeta = "";
							KeyHandler keyHandler = new Rsa_Pkcs1_OAEP_KeyHandler(privateKey);
							byte[] keyInfoBuffer = keyHandler.decryptSessionKey(key);

							keyInfo = new ObjectMapper().readValue(keyInfoBuffer, KeyInfo.class);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return keyInfo;
	}

	/**
	 * ByteBuffer is big-endian by default, so 1 becomes 00 00 00 01 and -1 becomes FF FF FF FF.
	 */
	private static byte[] getBytesFromInt(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(value);
		buffer.rewind();
		return buffer.array();
	}

	private static int getIntFromBytes(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.put(bytes);
		buffer.rewind();
		return buffer.getInt();
	}

	/**
	 * Carried in the KEY record; public fields and the no-argument constructor let ObjectMapper
	 * write and read it.
	 */
	static class KeyInfo {
		public String transformation;
		public String algorithm;
		public Integer blockSize;
		public String iv;
		public String secretKey;

		KeyInfo() {
			super();
		}

		KeyInfo(String transformation, String algorithm, Integer blockSize, String iv, String secretKey) {
			super();
			this.transformation = transformation;
			this.algorithm = algorithm;
			this.blockSize = blockSize;
			this.iv = iv;
			this.secretKey = secretKey;
		}
	}

}
