/*
 * Enumerates the switchable client features, each with the name string exposed through its getter.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import lombok.Getter;

public enum Feature {
    OFFLINE_PRINT("offlinePrint"),
    INTELLIGENT_ASSIGNMENTS("intelligentAssignments");

    @Getter
    private final String featureName;

    /**
     * Each constant passes its own name string.
     */
    Feature(String featureName) {
        this.featureName = featureName;
    }
}
