// Stand-in for the maker's PrintCryption2 library (not available): error raised when a payload or key cannot be decrypted.
package com.dranotia.printcryption2lib.decryption;

public class PrintcryptionDecryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public PrintcryptionDecryptionException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
