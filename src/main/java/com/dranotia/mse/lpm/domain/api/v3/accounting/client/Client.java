package com.dranotia.mse.lpm.domain.api.v3.accounting.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

/**
 * The client application that reported the job, by name and version.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class Client {

    String name;

    String version;
}
