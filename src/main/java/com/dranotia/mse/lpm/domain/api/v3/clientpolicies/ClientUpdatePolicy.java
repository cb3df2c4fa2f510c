/*
 * Holds a client update policy; null fields are left out of JSON, and Lombok's equals and hashCode
 * compare all fields, the deadline included.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter @Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@EqualsAndHashCode
public class ClientUpdatePolicy {

	public UUID id;

	public VersionUpdateMode versionUpdateMode;

	public String version;

	public Boolean isEarliestPossibleUpdate;

	public Integer remoteUpdateTimeframeInDays;

	@JsonIgnore
	@Setter
	public LocalDateTime automaticUpdateDeadline;
}
