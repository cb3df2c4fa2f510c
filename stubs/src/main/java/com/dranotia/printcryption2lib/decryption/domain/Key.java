// Stand-in for the maker's PrintCryption2 library (not available): an encrypted session key and its key type.
package com.dranotia.printcryption2lib.decryption.domain;

public class Key {
    public KeyData keydata;
    public String keytype;
    public String keymeta;
}
