/*
 * Keys for quota values: one per calendar month plus a monthly and a daily default, each written
 * and read by Jackson as its lowercase string.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.values;

import com.fasterxml.jackson.annotation.JsonValue;

public enum QuotaDefinitionValueType
{

    MONTHLY_JANUARY("january"),
    MONTHLY_FEBRUARY("february"),
    MONTHLY_MARCH("march"),
    MONTHLY_APRIL("april"),
    MONTHLY_MAY("may"),
    MONTHLY_JUNE("june"),
    MONTHLY_JULY("july"),
    MONTHLY_AUGUST("august"),
    MONTHLY_SEPTEMBER("september"),
    MONTHLY_OCTOBER("october"),
    MONTHLY_NOVEMBER("november"),
    MONTHLY_DECEMBER("december"),
    /**
     * The two defaults serialize as "monthly" and "daily", so they never collide with a month name
     * such as "march".
     */
    MONTHLY_DEFAULT("monthly"),
    DAILY_DEFAULT("daily");

    private final String name;

    QuotaDefinitionValueType(final String name)
    {
        this.name = name;
    }

    @JsonValue
    public String getName()
    {
        return name;
    }
}
