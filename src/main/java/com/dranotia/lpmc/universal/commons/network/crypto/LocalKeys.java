/*
 * Loads a signing key pair from a Java keystore file and exposes its public and private keys, plus
 * raw secret entries such as a client secret. The constructor first resolves the keystore name,
 * path, password and alias from its argument and system properties, then loads the key pair, so
 * construction fails with IllegalStateException when the file cannot be read or opened. The loaded
 * KeyStore object and keyPair are shared state: getClientSecret reads from the same KeyStore, and
 * reload clears keyPair before loading again.
 */
package com.dranotia.lpmc.universal.commons.network.crypto;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;

import javax.crypto.SecretKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileCopyUtils;

/*
********************************************************************************
* Program File Name: LocalKeys.java
*
* Description: This file contains methods to handle  local keys for signing.
*
********************************************************************************
*/

public class LocalKeys {

	private final Logger logger = LoggerFactory.getLogger(LocalKeys.class.getName());

	// keystore holds keys
	private KeyStore keystore;

	// class members used to store keystore details
	private String keystoreName;
	private String keystorePath;
	private String keystorePassword;
	private String keystoreAlias;

	protected KeyPair keyPair;

	/**
	 * Cache used only by the no-argument getInstance, which builds from system properties alone;
	 * getInstance(String) always builds a new, uncached object.
	 */
	private static LocalKeys instance = null;

	public static LocalKeys getInstance() {
		if (instance == null)
			instance = new LocalKeys(null);

		return instance;
	}

	public static LocalKeys getInstance(String keystoreLocation) {
		return new LocalKeys(keystoreLocation);
	}

	/**
	 * Loads eagerly, so a missing file, wrong password or unset password makes construction itself
	 * throw IllegalStateException.
	 */
	protected LocalKeys(String keystoreLocation) {

		setKeystoreCreds(keystoreLocation);
		loadKeyPair();
	}

	public void setKeystoreCreds(String keystoreLocation) {
		// set the keystore properties from system properties
		keystoreName = getKeystoreName();
		// If this property is unset the password is null, and toCharArray in loadKeystore throws,
		// which loadKeyPair wraps as IllegalStateException.
		keystorePassword = System.getProperty("lpmc.lock");
		keystoreAlias = System.getProperty("lpmc.keystore.alias");
		keystorePath = getKeystorePath(keystoreLocation);
	}

	protected String getKeystoreName() {
		return System.getProperty("keystore.name") == null ? "keystore.jks" : System.getProperty("keystore.name");
	}

	/**
	 * Precedence is the explicit argument, then the keystore.path property, then the OS data
	 * location.
	 */
	protected String getKeystorePath(String keystoreLocation) {
		if (keystoreLocation != null)
			return keystoreLocation;
		else if (System.getProperty("keystore.path") != null)
			return System.getProperty("keystore.path");

		return OSUtility.getInstance().getDataLocation();
	}

	// load the keypair from the keystore file
	protected void loadKeyPair() {

		// Early return keeps an already loaded pair, which is why reload must null keyPair before
		// calling this.
		if (keyPair != null)
			return;

		File keystoreFile = getKeystoreFile();
		logger.debug("keystorefile = {}", keystoreFile.getAbsolutePath());

		// Any exception in this block, including the IllegalStateException thrown below, is
		// rewrapped by the catch, whose message records whether the file exists and its absolute
		// path.
		try (InputStream is = new FileInputStream(keystoreFile)) {
			getKeystoreInstance();

			if (loadKeystore(is)) {

				// get the private key from the encrypted keystore
				Key key = getKeyFromKeystore();
				// instanceof also rejects null, which is what a missing alias gives. In that case
				// keyPair stays null. A key that cannot be recovered fails the load.
				if (key instanceof PrivateKey) {

					// get the keypair from the private key
					keyPair = getKeyPairFromPrivateKey(key);
				} else {
					logger.debug("Key from Keystore is null");
				}
			} else {
				logger.debug("Failed to load keystore");
				throw new IllegalStateException("Failed to load keystore");
			}
		} catch (Exception e) {
			throw new IllegalStateException("Failed to get KeyPair from keystore file " + keystoreFile.exists()
					+ " => " + keystoreFile.getAbsolutePath(), e);
		}
	}

	/**
	 * @return the public key from the keypair
	 */
	public PublicKey getPublicKey() {
		return keyPair.getPublic();
	}

	/**
	 * @return the private key from the keypair
	 */
	public PrivateKey getPrivateKey() {
		return keyPair.getPrivate();
	}

	/**
	 * Uses the path and credentials already set, so call setKeystoreCreds first to load from
	 * elsewhere.
	 */
	public void reload() {
		keyPair = null;
		loadKeyPair();
	}

	public File getKeystoreFile() {
		// With keystore.path set to /data and no keystore.name, this gives /data/keystore.jks.
		return new File(keystorePath, keystoreName);
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	/**
	 * Copies only when the target is absent and the source exists, creating parent directories
	 * first; failures are logged, not thrown.
	 */
	public void copyKeyStore(String keystorePath) {
		try {
			Path newKeystoreFile = Paths.get(keystorePath);
			if (!newKeystoreFile.toFile().exists()) {
				File keystoreFile = getKeystoreFile();
				if (keystoreFile.exists()) {
					Files.createDirectories(newKeystoreFile.getParent());
					FileCopyUtils.copy(keystoreFile, newKeystoreFile.toFile());
				}
			}
		} catch (Exception e) {
			logger.error("Error copying keystore", e);
		}
	}

	/*
	 * ------------------------- PRIVATE HELPER METHODS -------------------------
	 */

	// keystore class holds keys
	private void getKeystoreInstance() {
		try {
			// A fresh KeyStore is created on every load, replacing the one getClientSecret reads.
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException e) {
			logger.error("Failed to get keystore instance", e);
		}
	}

	/**
	 * Reports failure as false rather than throwing; loadKeyPair turns false into
	 * IllegalStateException.
	 */
	private boolean loadKeystore(InputStream is) {

		boolean ret = false;
		char[] password = getKeystorePassword().toCharArray();

		try {
			keystore.load(is, password);
			ret = true;
		} catch (Exception e) {
			logger.error("Error loading keystore", e);
		}
		return ret;
	}

	private Key getKeyFromKeystore() {
		Key key = null;
		try {
			char[] password = getKeystorePassword().toCharArray();
			key = keystore.getKey(getKeystoreAlias(), password);

		} catch (Exception e) {
			logger.error("Error getting private key from keystore", e);
			throw new IllegalStateException("Error getting private key from keystore", e);
		}
		return key;
	}

	/**
	 * The public half comes from the certificate stored under the same alias as the private key; a
	 * KeyStoreException yields null, leaving keyPair null.
	 */
	private KeyPair getKeyPairFromPrivateKey(Key key) {
		try {
			Certificate cert = keystore.getCertificate(getKeystoreAlias());
			PublicKey publicKey = cert.getPublicKey();
			return new KeyPair(publicKey, (PrivateKey) key);
		} catch (KeyStoreException e) {
			logger.error("Error getting public key from keystore", e);
		}
		return null;
	}

	/**
	 * Reads a secret-key entry under the given alias with the keystore password and decodes its
	 * raw bytes as UTF-8 text; the listed exceptions are logged and give an empty string.
	 */
	public String getClientSecret(String clientSecretKeyAlias) {
		String clientSecret = "";
		try {
			KeyStore.ProtectionParameter protectionParam =
					new KeyStore.PasswordProtection(getKeystorePassword().toCharArray());

			KeyStore.SecretKeyEntry secretKeyEntry =
					(KeyStore.SecretKeyEntry)keystore.getEntry(clientSecretKeyAlias, protectionParam);

			SecretKey secretKey = secretKeyEntry.getSecretKey();

			byte[] encodedSecretKey = secretKey.getEncoded();

			clientSecret = new String(encodedSecretKey, StandardCharsets.UTF_8);
		}
		catch(UnrecoverableEntryException | KeyStoreException | NoSuchAlgorithmException e)
		{
			logger.error("Unable to get client secret key.", e);
		}
		return clientSecret;
	}

}
