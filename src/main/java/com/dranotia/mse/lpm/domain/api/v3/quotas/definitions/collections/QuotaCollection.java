/*
 * A named, identified collection that can carry one quota definition and a collection type, with
 * Jackson annotations controlling which of these reach JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.quotas.QuotaCollectionType;
import com.dranotia.mse.lpm.domain.api.v3.quotas.definitions.QuotaDefinition;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class QuotaCollection
{
    UUID id;
    String name;
    /**
     * When serializing with a Jackson view active, the definition is written only for
     * WithQuotaView or views extending it.
     */
    @JsonView(DataView.WithQuotaView.class)
    QuotaDefinition quotaDefinition;
    /**
     * Jackson ignores the type when reading and writing, so only code can set it.
     */
    @JsonIgnore
    QuotaCollectionType type;


    /**
     * The setter repeats the view, so when reading under an active view, input binds the
     * definition only for WithQuotaView.
     */
    @JsonView(DataView.WithQuotaView.class)
    public void setQuotaDefinition(QuotaDefinition quotaDefinition)
    {
        this.quotaDefinition = quotaDefinition;
    }

    @JsonIgnore()
    public void setType(QuotaCollectionType type)
    {
        this.type = type;
    }
}
