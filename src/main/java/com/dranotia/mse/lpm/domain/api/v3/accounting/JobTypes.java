/*
 * Lists the job kinds with the camelCase strings used for them in JSON. getName is the JsonValue,
 * so MOBILEPRINTRELEASE, for example, is written and read as mobilePrintRelease.
 */
package com.dranotia.mse.lpm.domain.api.v3.accounting;

import com.fasterxml.jackson.annotation.JsonValue;

public enum JobTypes {
    PRINTRELEASE("printRelease"),
    EMAIL("email"),
    SCAN("scan"),
    FAX("fax"),
    COPY("copy"),
    FTP("ftp"),
    USB("usb"),
    MOBILEPRINTRELEASE("mobilePrintRelease"),
    MUP("mup"),
    STA("sta"),
    DIRECTPRINT("directPrint"),
    OFFLINEPRINT("offlinePrint");

    private final String name;

    JobTypes(String name) {
        this.name = name;
    }


    @JsonValue
    public String getName() {
        return this.name;
    }

    public static boolean requiresDocumentId(JobTypes type) {
        // Only the five print-style types need a document, and a null type makes the switch throw
        // NullPointerException.
        switch (type) {
            case PRINTRELEASE, MOBILEPRINTRELEASE, MUP, STA, DIRECTPRINT -> {
                return true;
            }
            default -> {
                return false;
            }
        }
    }
}
