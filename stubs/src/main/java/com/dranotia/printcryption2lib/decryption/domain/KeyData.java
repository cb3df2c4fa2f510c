// Stand-in for the maker's PrintCryption2 library (not available): the Base64 bytes of an encrypted session key.
package com.dranotia.printcryption2lib.decryption.domain;

public class KeyData {
    public String base64;
}
