/*
 * Flags for optional device capabilities, serialized to JSON with null flags left out, so a
 * capability that is not reported stays distinct from one reported as false.
 */
package com.dranotia.mse.lpm.domain.api.v3.accounting.device;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class Capabilities implements Serializable {

    private static final long serialVersionUID = 3749283749283742837L;

    Boolean duplex;

    Boolean color;

    Boolean mfp;

    Boolean finisher;
}
