/*
 * Builds a job's descriptive record from a parser's JSON output and the job's ticket, then
 * attaches a description of the client machine. On a success result, the constructor keeps the
 * metadata node and takes the name and title. It then chooses a driver in OSUtility and may
 * persist that driver through AppDataPersistence. Only after that is ClientInfo built, so
 * client.driver reads the driver just chosen.
 */
package com.dranotia.lpmc.universal.commons.models.job;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.app.AppDataPersistence;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobMetadata extends JsonObject {

	private final Logger logger = LoggerFactory.getLogger(JobMetadata.class);

	public String name;
	public String title;
	public String description;
	public ClientInfo client;
	public JsonNode metadata;

	public JobMetadata(JsonNode metadata, JobTicket jobTicket) {
		setMetaDataWithParserOutput(metadata, jobTicket);
		setupClientInfo();
	}

	/**
	 * Fills every client field except type, mode and queueName, which keep their ClientInfo
	 * defaults.
	 */
	protected ClientInfo setupClientInfo() {
		ClientInfo client = new ClientInfo();
		client.id = AppDataPersistence.getInstance().getApplicationId();
		client.application = "";
		client.version = this.getClass().getPackage().getSpecificationVersion();
		client.osName = OSInfo.OSName();
		client.osVersion = OSUtility.getInstance().getOSVersion();
		client.processor = OSUtility.getInstance().getProcessor();
		client.driver = OSUtility.getInstance().getDriver();
		client.macAddress = NetUtils.getInstance().getLocalMacAddress();
		client.hostname = NetUtils.getInstance().getLocalHostname();
		this.client = client;
		return client;
	}

	private void setMetaDataWithParserOutput(JsonNode outputNode, JobTicket jobTicket) {
		// Expects an output object holding a result field; if either is absent, get returns null
		// and the next line throws a NullPointerException.
		JsonNode output = outputNode.get("output");
		String result = output.get("result").asText();
		if (result.equalsIgnoreCase("success")) {
			this.metadata = output.get("metadata");

			// jobTicket and its Metadata must be non-null. The ticket's local JobName wins, and
			// only when it is null is jobName read from the parser metadata.
			if (null != jobTicket.Metadata.JobName) {
				this.name = jobTicket.Metadata.JobName;
				this.title = jobTicket.Metadata.JobName;
			} else {
				this.name = this.metadata.get("jobName").asText();
				this.title = this.metadata.get("jobName").asText();
			}
			// Can be null if we failed to get the UPD version
			if (OSUtility.getInstance().getUPDVersion() != null) {
				// When the UPD version is known, the driver is chosen from the metadata's
				// mimeType, and it is left unchanged if there is no mimeType.
				String mimeType = metadata.get("mimeType") != null ? metadata.get("mimeType").asText() : null;
				if (mimeType != null) {
					OSUtility.getInstance().setDriverByMimeType(mimeType);
				}
			} else {
			    OSUtility.getInstance().setDriver("Unknown");
			}
			persistPrintDriverName();
		} else {
			logger.info("Failed to parse metadata, result = {}", result);
		}
	}
	
    /**
     * Persist the driver name only if it doesn't already exist or if it is set to unknown and can
     * be updated.
     */
    private void persistPrintDriverName() {
        String persistedPrintDriverName = AppDataPersistence.getInstance().getPrintDriver();
        // && binds tighter than ||, so this writes when nothing is persisted, or when the stored
        // value is Unknown and a UPD version is known. A stored Unknown with no UPD version stays
        // as it is.
        if (persistedPrintDriverName == null || persistedPrintDriverName.equalsIgnoreCase("Unknown")
                && OSUtility.getInstance().getUPDVersion() != null) {
            String printDriverName = OSUtility.getInstance().getDriver();
            logger.info("Persisting printDriverName:{}", printDriverName);
            AppDataPersistence.getInstance().persistPrintDriver(printDriverName);
        }
    }
}
