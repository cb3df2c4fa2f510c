/*
 * Processing job request with these parts: an id, an expiry, fetch and update endpoints (each a
 * URI plus HTTP method), parsed metadata, requested print options, a print policy and a page
 * limit. Lombok generates the accessors and null fields are left out of the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.processing;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.documents.ParsedMetadata;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;
import com.dranotia.mse.lpm.domain.api.v3.printpolicies.PrintPolicy;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PPURequest {
	UUID id;
	
	/**
	 * Written as a JSON number, the epoch millisecond form Jackson uses for Date.
	 */
	@JsonFormat(shape = JsonFormat.Shape.NUMBER)	
	Date expirationTime;
	
	UriDetails fetchDocumentUri;
	UriDetails updateDocumentUri;
	ParsedMetadata parsedData;
	List<PrintOption> requestedOptions;
	PrintPolicy printPolicy;
	Integer maxPagesAllowed;
	
	@Getter
	@Setter
	public static class UriDetails {
		String uri;
		String method;
	}
}
