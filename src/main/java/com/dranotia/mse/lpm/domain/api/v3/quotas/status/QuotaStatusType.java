/*
 * Pairs an assignment type with a count; the constructor argument quotaAssignmentType fills the
 * field named type, the property its accessors expose.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.status;

import com.dranotia.mse.lpm.domain.api.v3.quotas.QuotaAssignmentType;

import lombok.Getter;
import lombok.Setter;

public class QuotaStatusType
{
    @Getter
    @Setter
    QuotaAssignmentType type;

    @Getter
    @Setter
    Long count;

    public QuotaStatusType(QuotaAssignmentType quotaAssignmentType, Long count)
    {
        this.type = quotaAssignmentType;
        this.count = count;
    }
}
