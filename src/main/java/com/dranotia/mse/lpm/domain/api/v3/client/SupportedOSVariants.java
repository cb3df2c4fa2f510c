/*
 * Lists the three supported operating systems, each written to JSON by its lower-case name and
 * resolved from free text by substring match.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

public enum SupportedOSVariants {

    WIN("win"),
    MAC("mac"),
    LINUX("linux");

    private final String osName;

    SupportedOSVariants(String osName) {
        this.osName = osName;
    }

    /**
     * Makes Jackson write the enum as osName, so WIN is serialised as "win".
     */
    @JsonValue
    public String getName() {
        return osName;
    }

    public static List<SupportedOSVariants> getAll() {
        return Arrays.asList(SupportedOSVariants.values());
    }

    /**
     * Matches by case-insensitive substring and returns the first hit in declaration order.
     * "Windows 10" gives WIN and "macOS" gives MAC, while "Ubuntu" throws IllegalArgumentException
     * listing the variants. A null argument is rejected by Lombok's null check.
     */
    public static SupportedOSVariants fromString(@NonNull String condition) {
        return SupportedOSVariants.getAll().stream()
                .filter(supportedOSVariants ->  condition.toLowerCase()
                        .contains(supportedOSVariants.osName.toLowerCase())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("OS Variant not supported " + condition +
                        ". Supported variants are : " + SupportedOSVariants.getAll()));
    }
}
