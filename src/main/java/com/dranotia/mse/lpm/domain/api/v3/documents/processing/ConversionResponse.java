/*
 * Result of the conversion task: an outcome string, an error message and output holding job size,
 * MIME type and page count. Lombok generates the accessors; unknown JSON fields are ignored on
 * read and null fields are left out on write.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.processing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConversionResponse {
	String result;
	String errorMessage;
	ConversionOutput output;
	
	@Getter
	@Setter
	@JsonIgnoreProperties(ignoreUnknown = true)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public static class ConversionOutput {
		Long jobSize;
		String mimeType;
		Integer pageCount;
	}
}
