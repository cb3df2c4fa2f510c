package com.dranotia.lpmc.universal.commons.models.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.dranotia.lpmc.universal.commons.models.exception.PrintReleaseException;

import java.nio.file.Path;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Null fields are left out of the JSON. FilePath is never read or written, so update() works only
 * after it is set in code.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties("FilePath")
public class LocalJobMetadata extends JsonObject {

	private final Logger logger = LoggerFactory.getLogger(LocalJobMetadata.class);

	/// User name of the user who submitted the job
	public String UserName;

	/// Name of the job
	public String JobName;

	// Shared document id
	public String DocId;

	// Resource owner id
	public String ResourceOwnerId;

	// Resource owner's organization id
	public String ResourceOwnerOrganizationId;

	// Metadata checksum
	public String checkSum;

	public JsonNode parsedData;

	public java.nio.file.Path FilePath;

	public boolean isPending = false;

	public String latebinding;

	private static final int HTTP_STATUS_CODE = 500;

	@Override
	public int hashCode() {
		// Hashes the same three ids that equals compares.
		return Objects.hash(this.ResourceOwnerOrganizationId, this.ResourceOwnerId, this.DocId);
	}

	@Override
	public boolean equals(Object obj) {
		// Compare the data members and return accordingly
		if (obj instanceof LocalJobMetadata local) {
			// A field that is null here matches any value in obj. A non-null one needs equal
			// content there. For example, this.DocId null and obj.DocId "7" still compare equal.
			if (null != this.ResourceOwnerOrganizationId && (null == local.ResourceOwnerOrganizationId
					|| !this.ResourceOwnerOrganizationId.contentEquals(local.ResourceOwnerOrganizationId))) {
				return false;
			}
			if (null != this.ResourceOwnerId
					&& (null == local.ResourceOwnerId || !this.ResourceOwnerId.contentEquals(local.ResourceOwnerId))) {
				return false;
			}
			if (null != this.DocId && (null == local.DocId || !this.DocId.contentEquals(local.DocId))) {
				return false;
			}
			return true;
		}
		return false;
	}

	// Replaces the parsed options with the given ones and persists the metadata
	public boolean update(ArrayNode newOptions) {
		if (null == this.FilePath) {
			// Early exit
			return false;
		}

		// withArray creates options when it is absent; parsedData itself must be non-null.
		ArrayNode array = parsedData.withArray("options");
		array.removeAll();
		for (JsonNode elem : newOptions) {
			int comparison = "success".compareToIgnoreCase(elem.get("result").asText());
			// Failed entries are logged but still added, so the stored list matches newOptions one
			// for one.
			if (0 != comparison) {
				logger.error("Late-bind error: {} {}", elem, new PrintReleaseException(HTTP_STATUS_CODE));
			}
			array.add(elem);
		}
		// Persist the modified metadata.json file to disk
		this.writeToFile(this.FilePath.toString());
		// True means the options were replaced in memory; the result of the disk write is not
		// checked.
		return true;
	}
}
