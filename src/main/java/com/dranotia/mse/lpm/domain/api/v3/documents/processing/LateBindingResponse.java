/*
 * Result of the late binding task: an outcome, an error message, and output holding the job size
 * and the resolved list of print options. Lombok supplies the accessors; unknown JSON fields are
 * ignored and null fields are omitted when written.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.processing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LateBindingResponse {
	String result;
	String errorMessage;
	LateBindingOutput output;
	
	@Getter
	@Setter
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class LateBindingOutput {
		Long jobSize;
		List<PrintOption> options;
	}
}
