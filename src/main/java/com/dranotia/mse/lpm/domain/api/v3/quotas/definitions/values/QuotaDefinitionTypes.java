/*
 * Kinds of quota definition; through @JsonValue each constant is written and read as its lowercase
 * string, e.g. DAILY_HOMOGENEOUS as "daily_homogeneous".
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.values;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QuotaDefinitionTypes
{
    MONTHLY_HOMOGENEOUS("monthly_homogeneous"),
    MONTHLY_HETEROGENEOUS("monthly_heterogeneous"),
    UNLIMITED("unlimited"),
    DAILY_HOMOGENEOUS("daily_homogeneous");

    private final String name;

    QuotaDefinitionTypes(final String name)
    {
        this.name = name;
    }

    @JsonValue
    public String getName()
    {
        return name;
    }
}
