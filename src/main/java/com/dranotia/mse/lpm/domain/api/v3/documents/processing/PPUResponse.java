/*
 * Processing job response with an id, an outcome, an error message, a policy enforcement flag and
 * the results of the executed tasks. Unknown JSON fields are ignored and null fields omitted.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.processing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PPUResponse {
	UUID id;
	String result;
	String errorMessage;
	PPUTasks executedTasks;
	Boolean isPrintPolicyEnforced;
	
	/**
	 * Holds the parsing, conversion and late binding results under the JSON keys parsing,
	 * conversion and lateBinding; a task left null does not appear.
	 */
	@Getter
	@Setter
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class PPUTasks {
		@JsonProperty("parsing")
	    ParsingResponse parsingResponse;
		@JsonProperty("conversion")
		ConversionResponse conversionResponse;
		@JsonProperty("lateBinding")
		LateBindingResponse lateBindingResponse;
	}
}
