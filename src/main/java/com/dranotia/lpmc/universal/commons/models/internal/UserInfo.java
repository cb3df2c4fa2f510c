/*
 * Holds an identity id, identity email and organization id, with Lombok getters and plain setters.
 * JsonObject supplies conversion to and from JSON.
 */
package com.dranotia.lpmc.universal.commons.models.internal;

import com.dranotia.lpmc.universal.commons.models.job.JsonObject;

import lombok.AccessLevel;
import lombok.Getter;

public class UserInfo extends JsonObject {
	
	@Getter(AccessLevel.PUBLIC)
	private String identityId;

	@Getter(AccessLevel.PUBLIC)
	private String identityEmail;

	@Getter(AccessLevel.PUBLIC)
	private String organizationId;

	public void setIdentityId(String id) {
		identityId = id;
	}

	public void setIdentityEmail(String email) {
		identityEmail = email;
	}

	public void setOrganizationId(String id) {
		organizationId = id;
	}
}
