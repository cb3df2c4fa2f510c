/*
 * Serializable result of the active-job check: a readiness flag, the remaining job count and an
 * error label.
 */
package com.dranotia.lpmc.service.web.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ReadyForUpdateResponse {
    private boolean isReadyForUpdate;
    private int activeJobsCount;
    private  String error;

    /**
     * Keeps the JSON key "isReadyForUpdate"; Jackson would otherwise derive "readyForUpdate" from
     * this getter.
     */
    @JsonProperty(value="isReadyForUpdate")
    public boolean isReadyForUpdate() {
        return isReadyForUpdate;
    }

    public void setReadyForUpdate(boolean readyForUpdate) {
        isReadyForUpdate = readyForUpdate;
    }

    public int getActiveJobsCount() {
        return activeJobsCount;
    }

    public void setActiveJobsCount(int activeJobsCount) {
        this.activeJobsCount = activeJobsCount;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
