/*
 * Static helpers over FileCryptoUtils that encrypt files or byte arrays into encrypted files,
 * decrypt a file into a stream, or decrypt it straight into a JSON-mapped object. Decryption
 * errors are logged and swallowed here, so callers get empty output rather than an exception, and
 * decryptFile turns that empty output into null.
 */
package com.dranotia.lpmc.universal.commons.network.crypto;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.universal.commons.network.utility.CloseableResource;
import com.dranotia.printcryption2lib.decryption.PrintcryptionDecryptionException;
import com.dranotia.printcryption2lib.utilities.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptedFileHandler {

	static Logger logger = LoggerFactory.getLogger(EncryptedFileHandler.class);

	private EncryptedFileHandler() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	public static <T> T decryptFile(String filePath, Class<T> outputClass, LocalKeys localKeys)
			throws JsonProcessingException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		decrypt(filePath, outputStream, localKeys);
		// Decoded with the platform default charset; a failed decrypt leaves the buffer empty,
		// which takes the null branch below.
		String decryptedValue = outputStream.toString();
		CloseableResource.closeQuietly(outputStream);
		if (!decryptedValue.isEmpty()) {

			// prepare ObjectMapper
			ObjectMapper mapper = new ObjectMapper();
			// read value of desired type
			// noinspection UnnecessaryLocalVariable
			T outputValue = mapper.readValue(decryptedValue, outputClass);
			return outputValue;
		} else {
			return null;
		}
	}

	public static boolean encrypt(String source, String destination, LocalKeys localKeys)
			throws IllegalArgumentException {
		// Compared as strings because encryption opens the destination for writing while the
		// source is still being read, which would truncate the input if both named one file.
		if (source.equals(destination)) {
			throw new IllegalArgumentException("source and destination cannot be same");
		}
		return FileCryptoUtils.encrypt(source, destination, localKeys);
	}

	public static boolean encrypt(byte[] payload, String destination, LocalKeys localKeys) {
		// Any exception, including one from the cipher or key, is logged and reported as false
		// instead of thrown.
		boolean flag = false;
		try (ByteArrayInputStream bis = new ByteArrayInputStream(payload)) {
			flag = FileCryptoUtils.encrypt(bis, destination, localKeys);
		} catch (Exception e) {
			logger.error("Exception caught during encryption", e);
		}
		return flag;
	}

	public static void decrypt(String source, OutputStream outputStream, LocalKeys localKeys) {
		// Never throws: decryption errors log only their message, while other failures log the
		// full stack trace.
		try {
			FileCryptoUtils.decrypt(source, outputStream, localKeys);
		} catch (PrintcryptionDecryptionException exception) {
			logger.error("Unable to decrypt using FileCryptoUtils due to {}", exception.getMessage());
		} catch (Exception ex) {
			logger.error("Decryption Error: ", ex);
		}
	}

	public static void decryptACopy(String source, OutputStream outputStream, LocalKeys localKeys) {
		// Works on a copy named source plus the current time in milliseconds and deletes it in the
		// finally block, so the original file is only read.
		String tempJobPath = source + Calendar.getInstance().getTimeInMillis();
		try (FileInputStream fileInputStream = new FileInputStream(source)) {
			FileUtil.writeToFile(fileInputStream, new FileOutputStream(tempJobPath));
			decrypt(tempJobPath, outputStream, localKeys);
		} catch (IOException e) {
			logger.error("Unable to decrypt copy", e);
		} finally {
			FileUtil.deleteFile(tempJobPath);
		}
	}

}
