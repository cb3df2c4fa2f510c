package com.dranotia.lpmc.service.postcapture.accounting;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.universal.commons.models.job.JsonObject;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.mse.lpm.domain.api.v3.accounting.JobAccountingData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service to synchronize locally stored job accounting data with server.
 */
public class OfflineJobAccountingService extends JsonObject implements Runnable {

  private static final Logger LOGGER = LogManager.getLogger();

  /**
   * Matched as a file name suffix, and every name ending in the true-up suffix also ends with this
   * one.
   */
  private static final String OFFLINE_ANALYTICS_FILE_NONTU = "_analytics";

  private static final String OFFLINE_ANALYTICS_FILE_TU = "_TU_analytics";

  private final String username;

  private final OauthToken token;

  private final TokenInfo tokenInfo;

  private final String serverAddress;

  /**
   * Holds the paths read by the latest getOfflineData call. It is cleared after every response, so
   * each send deletes only the files it carried.
   */
  private final List<String> filesMarkedForDeletion;


  /**
   * Constructor for OfflineJobAccountingService.
   *
   * @param token the access token
   * @param tokenInfo the token information
   * @param username the current user name
   * @param serverAddress the server address
   */
  public OfflineJobAccountingService(final OauthToken token, final TokenInfo tokenInfo,
      final String username, final String serverAddress) {

    this.token = token;
    this.tokenInfo = tokenInfo;
    this.username = username;
    this.serverAddress = serverAddress;

    filesMarkedForDeletion = new ArrayList<>();
  }


  /**
   * Start the offline job accounting service.
   */
  public void start() {

    // Runs the whole sync on a new thread. start returns at once, and callers get no result or
    // error back.
    Thread thread = new Thread(this);
    thread.start();
  }


  @Override
  public void run() {

    LOGGER.info("OfflineJobAccountingService::run");

    // first check all true-up analytics files and send to backend

    List<JobAccountingData> offlineTUData = getOfflineData(OFFLINE_ANALYTICS_FILE_TU);

    LOGGER.info("OfflineJobAccountingService::offlineTUData::{}", offlineTUData.size());
    if (!offlineTUData.isEmpty()) {
      // The true-up response must be processed before the next scan, because both scans share one
      // marked-file list and processResponse deletes or clears it.
      ResponseEntity<String> response = sendBulkOfflineJobAccountingData(offlineTUData, true);
      processResponse(response);
    } else {
      LOGGER.info("OfflineJobAccountingService::offlineTUData::No data to send");
    }

    // now check all non-true-up analytics files and send to backend

    List<JobAccountingData> offlineNonTUData = getOfflineData(OFFLINE_ANALYTICS_FILE_NONTU);

    // Any true-up file still on disk after the first pass also ends with this suffix, but it is
    // skipped here and left for a later true-up pass.
    LOGGER.info("OfflineJobAccountingService::offlineNonTUData::{}", offlineNonTUData.size());
    if (!offlineNonTUData.isEmpty()) {
      ResponseEntity<String> response = sendBulkOfflineJobAccountingData(offlineNonTUData, false);
      processResponse(response);
    } else {
      LOGGER.info("OfflineJobAccountingService::offlineNonTUData::No data to send");
    }
  }


  /**
   * Process the response from the backend.
   * 
   * @param response the response from the backend
   */
  private void processResponse(final ResponseEntity<String> response) {

    // accepted and bad request are both treated as handled, so files can be deleted

    if (response.getStatusCode().equals(HttpStatus.ACCEPTED)
        || response.getStatusCode().equals(HttpStatus.BAD_REQUEST)) {
      if (response.getStatusCode().equals(HttpStatus.ACCEPTED)) {
        LOGGER.info("Offline job accounting data sent successfully");
      } else {
        LOGGER.error("Job accounting data failed to send the following: {}", response.getBody());
      }
      deleteSynchedOfflineData();
    } else {
      LOGGER.error("Failed to send offline job accounting data: {}", response.getStatusCode());
      // The marks are dropped but the files stay on disk, so the next run reads and sends them
      // again.
      filesMarkedForDeletion.clear();
    }
  }


  /**
   * Sends the list of job accounting data to the backend.
   *
   * @param jobAccountingData the list of job accounting data
   * @param isTrueUp indicates whether the data is for true up
   *
   * @return the response from the backend
   */
  private ResponseEntity<String> sendBulkOfflineJobAccountingData(
      final List<JobAccountingData> jobAccountingData, final boolean isTrueUp) {

    String url = getBulkJobAccountingUri(isTrueUp);
    LOGGER.debug("sendBulkOfflineJobAccountingData::url::{}", url);

    RestTemplate restTemplate = RestTemplateFactory.getInstance().getProxyRestTemplate(url);
    HttpHeaders headers = getHttpHeaders();

    HttpEntity<List<JobAccountingData>> entity = new HttpEntity<>(jobAccountingData, headers);

    // The whole list goes in one request, so every marked file shares its single outcome.
    return restTemplate.exchange(url, HttpMethod.POST, entity, String.class);
  }


  private String getBulkJobAccountingUri(final boolean isTrueUp) {

    String uri = MessageFormat.format("{0}/print-management-service/v3.0/organizations/{1}/jobs/bulk",
        serverAddress, tokenInfo.resource_owner_organization_id);

    // True-up sends carry no query parameter; only non-true-up sends append isTrueUp=false.
    if (!isTrueUp) {
      uri = uri.concat("?isTrueUp=false");
    }

    return uri;
  }


  /**
   * Sets the HTTP headers for the HTTP request.
   *
   * @return An `HttpHeaders` object containing the necessary headers for the request, including
   *         Authorization, Accept, and Content-Type.
   */
  private HttpHeaders getHttpHeaders() {

    HttpHeaders headers = new HttpHeaders();

    headers.setAccept(List.of(MediaType.APPLICATION_JSON));
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.setBearerAuth(token.access_token);

    return headers;
  }


  /**
   * Retrieves the offline data for the specified filterData.
   *
   * @param filterData the file name suffix of the files to be read.
   *
   * @return the list of JobAccountingData objects.
   */
  private List<JobAccountingData> getOfflineData(final String filterData) {

    Path path = Paths.get(OSUtility.getInstance().getJobPath(), username);
    LOGGER.debug("getOfflineData Path: {}", path);

    List<JobAccountingData> result = new ArrayList<>();
    ObjectMapper mapper = new ObjectMapper();

    // A missing user directory yields an empty list, so run sends nothing.
    if (Files.isDirectory(path)) {

      // The walk recurses into subdirectories, and try-with-resources closes the directory handles
      // it opens.
      try (Stream<Path> walk = Files.walk(path)) {

        // filter entries for files with ..filterData as suffix
        LOGGER.debug("Reading analytics data from {}", path.toAbsolutePath());
        walk.filter(p -> Files.isRegularFile(p))
            .filter(p -> p.getFileName().toString().endsWith(filterData))
            .filter(p -> OFFLINE_ANALYTICS_FILE_TU.equals(filterData)
                || !p.getFileName().toString().endsWith(OFFLINE_ANALYTICS_FILE_TU))
            .forEach(file -> {
              try {
                LOGGER.debug("getOfflineData File::{}", file);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                EncryptedFileHandler.decrypt(file.toString(), outputStream, LocalKeys.getInstance());
                JobAccountingData tmpData =
                    mapper.readValue(outputStream.toByteArray(), JobAccountingData.class);
                // The stored identity and organization are replaced by the current token's owner.
                // A malformed UUID throws IllegalArgumentException, which escapes the inner catch,
                // ends the walk and is logged below. Files read before it stay in the result and
                // stay marked.
                tmpData.setIdentityId(UUID.fromString(tokenInfo.resource_owner_id));
                tmpData.setOrganizationId(UUID.fromString(tokenInfo.resource_owner_organization_id));
                result.add(tmpData);
                // A file is marked only after decrypt and parse succeed, so unreadable files are
                // never deleted and are retried on each run.
                filesMarkedForDeletion.add(file.toString());
                outputStream.close();
              } catch (IOException e) {
                LOGGER.error("Failed reading file: ", e);
              }
            });
      } catch (Exception e) {
        LOGGER.error("getOfflineData::Failed reading directory: ", e);
      }
    }

    LOGGER.debug("getOfflineData::result::{}", result.size());

    return result;
  }


  /**
   * Deletes the synced offline data.
   */
  private void deleteSynchedOfflineData() {

    LOGGER.debug("deleteOfflineData::filesMarkedForDeletion::{}", filesMarkedForDeletion.size());
    for (String file : filesMarkedForDeletion) {
      try {
        // A file that is already gone is not an error. A failed delete leaves the file to be sent
        // again.
        Files.deleteIfExists(Paths.get(file));
      } catch (IOException e) {
        LOGGER.error("Failed deleting file: ", e);
      }
    }
    filesMarkedForDeletion.clear();
    LOGGER.debug("deleteOfflineData::filesMarkedForDeletion::end");
  }
}
