/*
 * Thin wrapper over the imported Encryption and Decryption classes that fetches the public or
 * private key from LocalKeys on every call. getInstance keeps one shared instance, though the
 * public constructor still allows separate ones.
 */
package com.dranotia.lpmc.universal.commons.network.crypto;

import com.dranotia.printcryption2lib.Decryption;
import com.dranotia.printcryption2lib.Encryption;
import com.dranotia.printcryption2lib.utilities.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;

public class PKIEncryption {

	private final LocalKeys localKeys;
	private final Encryption enc;
	private final Decryption dec;
	/**
	 * volatile so that the double-checked lock in getInstance publishes a fully built instance.
	 */
	private static volatile PKIEncryption instance;
	private static final Object MUTEX = new Object();

	public PKIEncryption(LocalKeys localKeys) {
		this.localKeys = localKeys;

		enc = new Encryption();
		dec = new Decryption();
	}

	public boolean encrypt(String source, String destination) throws IOException {
		// encryptWithPubKey takes an array of keys; this passes exactly one.
		PublicKey[] publicKey = new PublicKey[1];
		publicKey[0] = localKeys.getPublicKey();
		return enc.encryptWithPubKey(source, destination, publicKey);
	}

	public boolean encrypt(byte[] payload, String destination) throws IOException {
		PublicKey[] publicKey = new PublicKey[1];
		publicKey[0] = localKeys.getPublicKey();
		return enc.encryptWithPubKey(payload, destination, publicKey);
	}

	public void decrypt(String source, OutputStream outputStream) {
		PrivateKey key = localKeys.getPrivateKey();
		dec.decryptWithPrivateKey(source, outputStream, key);
	}

	public void decryptACopy(String source, OutputStream outputStream) throws IOException {
		// Decrypts a copy named source plus the current time in milliseconds; an IOException while
		// copying propagates before any decryption, and the copy is deleted once decryption
		// returns.
		String tempJobPath = source + Calendar.getInstance().getTimeInMillis();
		try (FileInputStream fileInputStream = new FileInputStream(source)) {
			FileUtil.writeToFile(fileInputStream, new FileOutputStream(tempJobPath));
		}
		PrivateKey key = localKeys.getPrivateKey();
		dec.decryptWithPrivateKey(tempJobPath, outputStream, key);
		FileUtil.deleteFile(tempJobPath);
	}

	/**
	 * Only the first call's localKeys are used; later calls return that instance whatever keys
	 * they pass.
	 */
	public static PKIEncryption getInstance(LocalKeys localKeys) {
		if (instance == null) {
			synchronized (MUTEX) {
				if (instance == null) {
					instance = new PKIEncryption(localKeys);
				}
			}
		}
		return instance;
	}
}
