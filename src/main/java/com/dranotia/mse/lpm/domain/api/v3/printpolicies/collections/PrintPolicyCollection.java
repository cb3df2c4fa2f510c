/*
 * Holds a named print policy collection with an id, an optional embedded print policy and a type,
 * with Lombok generating accessors for all four fields.
 */
package com.dranotia.mse.lpm.domain.api.v3.printpolicies.collections;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.printpolicies.PrintPolicy;
import com.dranotia.mse.lpm.domain.api.v3.printpolicies.PrintPolicyCollectionType;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrintPolicyCollection {
    UUID id;
    String name;
    /**
     * The policy is written only under the print-policy data view or when no view is active.
     */
    @JsonView(DataView.WithPrintPolicyView.class)
    PrintPolicy printPolicy;
    /**
     * Jackson neither writes nor reads the type.
     */
    @JsonIgnore
    PrintPolicyCollectionType type;
}
