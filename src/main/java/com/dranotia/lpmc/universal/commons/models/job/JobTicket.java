package com.dranotia.lpmc.universal.commons.models.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;

import java.sql.Date;

/**
 * token and tokenInfo are skipped on both read and write, so tickets saved as JSON carry no auth
 * data.
 */
@JsonIgnoreProperties({ "token", "tokenInfo" })
public class JobTicket extends JsonObject {

	// Id of the job
	public String Id;

	// Absolute path of job directory
	public String JobPath;

	// Local file system name of the job
	public String LocalJobName;

	// Submission(or Create) time of the job
	public Date SubmitTime;

	// IoT route config
	public Route Route;

	// Local job config(holds all information about the job which is local)
	public LocalJobMetadata Metadata;

	// Job metadata of the job
	public JobMetadata JobMetadata;

	// Auth token
	public OauthToken token;

	// Auth token info
	public TokenInfo tokenInfo;

}
