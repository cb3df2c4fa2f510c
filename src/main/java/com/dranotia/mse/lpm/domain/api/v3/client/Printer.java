/*
 * Describes one printer seen by a client: identity, network address, model, location,
 * capabilities, users, last use, communication state and default job properties. Unknown JSON
 * fields are ignored on read, and null fields are omitted on write.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Capabilities;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Printer
 * <p>
 */
@Getter
@Setter
@EqualsAndHashCode(of = "assetId")
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Printer implements Comparable<Printer>, Serializable {
    private static final long serialVersionUID = -7638742938472394854L;
    /**
     * Only field used by equals and hashCode, so two printers with the same assetId are equal even
     * if all other fields differ.
     */
    private Long assetId;
    private String modelName;
    private String ipAddress;
    private String name;
    private String manufacturer;
    private String hostName;
    private String location;
    private Capabilities capabilities;
    private Set<String> users;
    private Date lastUsed;
    private Boolean communicating;
    private PrinterProperties properties;

    @Override
    public int compareTo(Printer o) {
        return this.ipAddress.compareTo(o.ipAddress);
    }
}
