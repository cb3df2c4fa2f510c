/*
 * Encrypts a file for the given public keys through one Encryption object, which the constructor
 * sets up with setSingleChunkPayload(false, payloadChunkSize) before any call.
 */
package com.dranotia.lpmc.universal.commons.network.crypto;

import com.dranotia.printcryption2lib.Encryption;

import java.io.IOException;
import java.security.PublicKey;

public class PrintCryption2 {

	private final Encryption enc;

	public PrintCryption2(int payloadChunkSize) {
		enc = new Encryption();
		enc.setSingleChunkPayload(false, payloadChunkSize);
	}

	public boolean encrypt(String source, String destination, PublicKey... publicKey) throws IOException {
		return enc.encryptWithPubKey(source, destination, publicKey);
	}
}
