/*
 * Holds a quota definition's id and name with an associated count; declaring this three-argument
 * constructor removes the implicit no-argument one.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.status;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

public class QuotaStatusDefinition
{
    @Getter
    @Setter
    UUID definitionId;

    @Getter
    @Setter
    String definitionName;

    @Getter
    @Setter
    Long count;

    public QuotaStatusDefinition(UUID definitionId, String definitionName, Long count)
    {
        this.definitionId = definitionId;
        this.definitionName = definitionName;
        this.count = count;
    }
}
