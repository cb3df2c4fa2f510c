/*
 * Holds the release-side listener port as a string, compared by value and written to JSON only
 * when set.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * ReleaseSettings
 * <p>
 */
@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ReleaseSettings implements Serializable {
   private String esfListenerPort;

}
