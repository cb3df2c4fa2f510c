package com.dranotia.mse.identity.domain.web;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Declares no members of its own; unknown JSON properties are skipped when reading.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HypermediaDeviceLoginTokenRequest implements Serializable {

    private static final long serialVersionUID = 8467334075505383760L;
}
