/*
 * Mirrors the user shape for direct print output, but its direct print definition carries asset
 * label details, and it has no cost center, department, group, client policy or print release
 * client. Nested details appear only under their JSON views, and null fields are omitted.
 */
package com.dranotia.mse.lpm.domain.api.v3.users;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.core.messaging.event.EventResourceId;
import com.dranotia.mse.lpm.domain.api.v3.directprint.DirectPrintDefinitionWithAssetLabelDetails;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.printpolicies.PrintPolicy;
import com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.QuotaDefinition;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserWithDirectPrintAssetLabelDetails {

    UUID organizationId;

    @EventResourceId
    UUID identityId;

    String identityEmail;

    @JsonView(DataView.WithQuotaView.class)
    QuotaDefinition quotaDefinition;

    @JsonView(DataView.WithPrintPolicyView.class)
    PrintPolicy printPolicy;

    @JsonView(DataView.WithDirectPrintDefinitionView.class)
    DirectPrintDefinitionWithAssetLabelDetails directPrintDefinition;
}
