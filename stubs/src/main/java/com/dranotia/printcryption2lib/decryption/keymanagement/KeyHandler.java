// Stand-in for the maker's PrintCryption2 library (not available): recovers a session key for one key type.
package com.dranotia.printcryption2lib.decryption.keymanagement;

import com.dranotia.printcryption2lib.decryption.PrintcryptionDecryptionException;
import com.dranotia.printcryption2lib.decryption.domain.Key;

public interface KeyHandler {

    byte[] decryptSessionKey(Key key) throws PrintcryptionDecryptionException;
}
