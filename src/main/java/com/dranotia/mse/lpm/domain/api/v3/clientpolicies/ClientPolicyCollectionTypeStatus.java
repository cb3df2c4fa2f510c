/*
 * Pairs a collection kind with a boxed Long count, which may therefore be null.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ClientPolicyCollectionTypeStatus {

	ClientPolicyCollectionType type;

	Long count;

	public ClientPolicyCollectionTypeStatus(ClientPolicyCollectionType type, Long count) {
		this.type = type;
		this.count = count;
	}
}
