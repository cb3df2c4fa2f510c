/*
 * Pairs a primary email address with an alias, and omits null fields from the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.email;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmailAliasDetails {
   String primaryAddress;
    String aliasAddress;

}
