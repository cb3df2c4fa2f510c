/*
 * Result of the parsing task: an outcome string, an error message and output wrapping the parsed
 * document metadata. Lombok supplies the accessors; unknown JSON fields are ignored and null
 * fields are skipped on write.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.processing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.documents.ParsedMetadata;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ParsingResponse {
	String result;
	String errorMessage;
	ParsingOutput output;
	
	@Getter
	@Setter
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class ParsingOutput {
		ParsedMetadata metadata;
	}
}
