/*
 * Describes a delegate identity by organization, identity id, email and expiration time, as a
 * Lombok bean whose null fields are left out of JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.users;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.core.messaging.event.EventResourceId;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DelegateUser {

    UUID organizationId;
    @EventResourceId
    UUID identityId;
    Long expirationTime;
    String identityEmail;
}
