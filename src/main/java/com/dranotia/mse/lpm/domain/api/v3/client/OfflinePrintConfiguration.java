/*
 * Carries the offline-print settings as a serialisable JSON value, pairing an on/off flag with a
 * list of offline printers, comparing instances field by field and skipping unknown fields when
 * read.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * OfflinePrintConfiguration offline print settings.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@EqualsAndHashCode
public class OfflinePrintConfiguration implements Serializable {
    private static final long serialVersionUID = 482374829374823742L;
    /**
     * Boxed, so an unset flag stays null and is left out of the JSON instead of being sent as
     * false.
     */
    private Boolean offlinePrintEnabled;
    private List<OfflinePrinter> offlinePrinters;
}
