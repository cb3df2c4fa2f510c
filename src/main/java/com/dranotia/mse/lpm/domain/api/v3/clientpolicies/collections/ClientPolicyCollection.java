/*
 * A named, typed policy collection keyed by a UUID; its definition is serialized only under a
 * matching Jackson view.
 */
package com.dranotia.mse.lpm.domain.api.v3.clientpolicies.collections;

import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.clientpolicies.ClientPolicyCollectionType;
import com.dranotia.mse.lpm.domain.api.v3.clientpolicies.ClientPolicyDefinition;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter @Setter
public class ClientPolicyCollection {

	UUID id;

	String name;

	/**
	 * Written only when the active Jackson view is WithClientPolicyView or a subclass of it.
	 */
	@JsonView(DataView.WithClientPolicyView.class)
	ClientPolicyDefinition definition;

	ClientPolicyCollectionType type;
}
