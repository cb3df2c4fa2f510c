/*
 * Carries one delegation between a user and a delegate, each with an organization id, plus an
 * expiration time, with Lombok accessors and null fields left out of JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.users;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.core.messaging.event.EventOrganizationId;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Delegate {
    UUID userId;
    @EventOrganizationId
    UUID userOrgId;
    UUID delegateId;
    UUID delegateOrgId;
    Long expirationTime;

}
