/*
 * Pairs a quota condition type with a count; the constructor sets both, and the nullable Long
 * count can change later through its setter.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.status;

import com.dranotia.mse.lpm.domain.api.v3.quotas.QuotaConditionType;

import lombok.Getter;
import lombok.Setter;

public class QuotaStatusCondition
{
    @Getter
    @Setter
    QuotaConditionType condition;

    @Getter
    @Setter
    Long count;

    public QuotaStatusCondition(QuotaConditionType condition, Long count)
    {
        this.condition = condition;
        this.count = count;
    }
}
