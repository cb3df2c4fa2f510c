/*
 * A direct print definition's id and name; null fields are left out of written JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.directprint;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DirectPrintDefinition {

    UUID id;

    String name;
}
