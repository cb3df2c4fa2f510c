/*
 * Represents a user of an organization by identity, email, cost center, department and group
 * labels, with optional quota, print policy, client policy, direct print and print release client
 * details. Lombok generates the accessors, and null fields are dropped from JSON. Each nested
 * detail is serialized only when the active JSON view includes its matching view class, so the
 * same class gives both lean and detailed output.
 */
package com.dranotia.mse.lpm.domain.api.v3.users;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.core.messaging.event.EventResourceId;
import com.dranotia.mse.lpm.domain.api.v3.clientpolicies.ClientPolicyDefinition;
import com.dranotia.mse.lpm.domain.api.v3.directprint.DirectPrintDefinition;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.LpmcPrintReleaseClient;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.printpolicies.PrintPolicy;
import com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.QuotaDefinition;

import jakarta.validation.constraints.Email;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class User {

    UUID organizationId;
    @EventResourceId
    UUID identityId;
    /**
     * Only the format is checked when validated; a null email passes.
     */
    @Email
    String identityEmail;
    String costCenter;
    String department;
    String userGroup;

    @JsonView(DataView.WithQuotaView.class)
    QuotaDefinition quotaDefinition;

    @JsonView(DataView.WithPrintPolicyView.class)
    PrintPolicy printPolicy;

    @JsonView(DataView.WithClientPolicyView.class)
    ClientPolicyDefinition clientPolicyDefinition;

    @JsonView(DataView.WithDirectPrintDefinitionView.class)
    DirectPrintDefinition directPrintDefinition;

    @JsonView(DataView.WithThinClientDetailsView.class)
    LpmcPrintReleaseClient lpmcPrintReleaseClient;
}
