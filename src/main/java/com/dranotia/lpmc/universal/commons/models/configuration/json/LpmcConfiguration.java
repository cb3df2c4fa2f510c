/*
 * Loads, holds and saves the client's whole configuration as JSON. A file or string is parsed into
 * a Jackson tree, and the private tree builder passes that same root node to each settings class's
 * build method, then reads four top-level string keys itself. After all sections are read, a
 * present direct-print section clears the offline-print section, so a built object never holds
 * both. Saving writes the object back with Jackson in the order given by the property list, leaves
 * out null fields, and stores the text as UTF-8.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Complete Universal Print Client configuration (JSON format) */
@JsonPropertyOrder({
    "loggerSettings",
    "serverSettings",
    "cloudPrintSettings",
    "hybridPrintSettings",
    "directPrintSettings",
    "offlinePrintSettings",
    "uiSettings",
    "certificateValidationSettings",
    "webProxySettings",
    "networkInterfaceSelectorSettings",
    "scheduleSettings",
    "listenerPortSettings",
    "driverName",
    "defaultQueueName",
    "printJobFileNameFormat",
    "userFolderDirectoryMode"
})
public class LpmcConfiguration {

  private static final Logger LOGGER = LoggerFactory.getLogger(LpmcConfiguration.class);

  // Parsed in place of a file that can't be read, so each section builder sees a root with no keys
  // and gives whatever it produces for an absent section.
  private static final String EMPTY_JSON_CONFIGURATION = "{}";

  private static final String KEY_DRIVER_NAME = "driverName";
  private static final String KEY_PRINT_JOB_FILE_NAME_FORMAT = "printJobFileNameFormat";
  private static final String KEY_USER_FOLDER_DIRECTORY_MODE = "userFolderDirectoryMode";
  private static final String KEY_DEFAULT_QUEUE_NAME = "defaultQueueName";

  // Kept in driverName unless the JSON holds a non-null driverName. Because it is not null, save
  // always writes it.
  public static final String DEFAULT_DRIVER_NAME_UNKNOWN = "Unknown";
  public static final String USER_DIRECTORY_MODE_PROGRAM_DATA = "Programdata";
  public static final String USER_DIRECTORY_MODE_ROAMING = "Roaming";

  @Getter @Setter private LoggerSettings loggerSettings;
  @Getter @Setter private ServerSettings serverSettings;
  @Getter @Setter private CloudPrintSettings cloudPrintSettings;
  @Getter @Setter private HybridPrintSettings hybridPrintSettings;
  @Getter @Setter private DirectPrintSettings directPrintSettings;
  @Getter @Setter private OfflinePrintSettings offlinePrintSettings;
  @Getter @Setter private UiSettings uiSettings;
  @Getter @Setter private CertificateValidationSettings certificateValidationSettings;
  @Getter @Setter private WebProxySettings webProxySettings;
  @Getter @Setter private NetworkInterfaceSelectorSettings networkInterfaceSelectorSettings;
  @Getter @Setter private ScheduleSettings scheduleSettings;
  @Getter @Setter private ListenerPortSettings listenerPortSettings;

  @Getter @Setter private String driverName = DEFAULT_DRIVER_NAME_UNKNOWN;
  @Getter @Setter private String defaultQueueName;
  @Getter @Setter private String printJobFileNameFormat;
  @Getter @Setter private String userFolderDirectoryMode;

  /**
   * Creates a LpmcConfiguration from a JSON configuration file
   *
   * @param file JSON configuration file
   * @return LpmcConfiguration object or null
   */
  public static LpmcConfiguration build(File file) {
    // A read failure, such as a missing file, is logged and replaced by the empty-JSON build. That
    // text always parses, so this overload returns null only when the file's own text is not valid
    // JSON.
    try {
      return LpmcConfiguration.build(Files.readString(file.toPath()));
    } catch (IOException e) {
      LOGGER.error("Could not read configuration file. Using defaults.");
      return LpmcConfiguration.build(EMPTY_JSON_CONFIGURATION);
    }
  }

  /**
   * Creates a LpmcConfiguration from a JSON formatted string
   *
   * @param json JSON formatted configuration file
   * @return LpmcConfiguration object or null
   */
  public static LpmcConfiguration build(String json) {
    // Returns null when the text is not valid JSON, so callers must check the result. Each call
    // makes its own ObjectMapper, so calls share no mapper state.
    try {
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      return build(objectMapper.readTree(json));
    } catch (JsonProcessingException e) {
      LOGGER.error("exception={}", e.getMessage());
    }
    return null;
  }

  // Every section builder looks up its own key under the same root, so these calls can run in any
  // order. The direct-print check below must still come after all of them.
  private static LpmcConfiguration build(JsonNode jsonNode) {
    LpmcConfiguration configObj = new LpmcConfiguration();

    // read each section from the JSON
    configObj.loggerSettings = LoggerSettings.build(jsonNode);
    configObj.serverSettings = ServerSettings.build(jsonNode);
    configObj.cloudPrintSettings = CloudPrintSettings.build(jsonNode);
    configObj.hybridPrintSettings = HybridPrintSettings.build(jsonNode);
    configObj.directPrintSettings = DirectPrintSettings.build(jsonNode);
    configObj.offlinePrintSettings = OfflinePrintSettings.build(jsonNode);
    configObj.uiSettings = UiSettings.build(jsonNode);
    configObj.certificateValidationSettings = CertificateValidationSettings.build(jsonNode);
    configObj.webProxySettings = WebProxySettings.build(jsonNode);
    configObj.networkInterfaceSelectorSettings = NetworkInterfaceSelectorSettings.build(jsonNode);
    configObj.scheduleSettings = ScheduleSettings.build(jsonNode);
    configObj.listenerPortSettings = ListenerPortSettings.build(jsonNode);

    // root config
    if (jsonNode.get(KEY_DRIVER_NAME) != null && !jsonNode.get(KEY_DRIVER_NAME).isNull()) {
      configObj.setDriverName(jsonNode.get(KEY_DRIVER_NAME).asText());
    }

    if (jsonNode.get(KEY_DEFAULT_QUEUE_NAME) != null
        && !jsonNode.get(KEY_DEFAULT_QUEUE_NAME).isNull()) {
      configObj.setDefaultQueueName(jsonNode.get(KEY_DEFAULT_QUEUE_NAME).asText());
    }

    if (jsonNode.get(KEY_PRINT_JOB_FILE_NAME_FORMAT) != null
        && !jsonNode.get(KEY_PRINT_JOB_FILE_NAME_FORMAT).isNull()) {
      configObj.setPrintJobFileNameFormat(jsonNode.get(KEY_PRINT_JOB_FILE_NAME_FORMAT).asText());
    }

    if (jsonNode.get(KEY_USER_FOLDER_DIRECTORY_MODE) != null
        && !jsonNode.get(KEY_USER_FOLDER_DIRECTORY_MODE).isNull()) {
      configObj.setUserFolderDirectoryMode(jsonNode.get(KEY_USER_FOLDER_DIRECTORY_MODE).asText());
    }

    // Runs last because OfflinePrintSettings.build may already have made a default instance when
    // cloud or hybrid sections exist. For example, a file with both directPrintSettings and
    // cloudPrintSettings ends up with no offline section.
    if (configObj.directPrintSettings != null) {
      // can't have offline if we're direct print
      configObj.offlinePrintSettings = null;
    }

    return configObj;
  }

  /**
   * Gets the job file name extension based on printJobFileNameFormat and returns it
   *
   * @return Job file extension
   */
  @JsonIgnore
  public String getJobFileExtension() {
    // Jackson ignores this getter, so the derived extension is never written as a property on
    // save. A format of "report", or a null format, gives ".prn".
    String jobFileExtension;

    if (printJobFileNameFormat != null && printJobFileNameFormat.lastIndexOf('.') >= 0) {
      // Takes everything from the last dot, including the dot: "job.ps" gives ".ps". A format
      // without a dot gets the default extension.
      jobFileExtension = printJobFileNameFormat.substring(printJobFileNameFormat.lastIndexOf('.'));
    } else {
      // default file extension
      jobFileExtension = ".prn";
    }

    return jobFileExtension;
  }

  /**
   * Saves the JSON configuration to disk
   *
   * @param configurationFile path to the JSON configuration file
   * @return True on success, False otherwise
   */
  public boolean save(File configurationFile) {
    LOGGER.debug("Saving configuration");
    boolean success = false;

    try {
      String json;

      // Null fields, such as an offline section cleared by direct print, are left out of the
      // written JSON. Indented output keeps the file readable by hand.
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.configure(SerializationFeature.INDENT_OUTPUT, true);
      objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
      objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
      json = objectMapper.writeValueAsString(this);

      // Only a serialization error is caught here, and write errors are caught inside writeToFile,
      // so both kinds of failure end in false rather than an exception.
      success = writeToFile(configurationFile, json);
    } catch (JsonProcessingException e) {
      LOGGER.error("Exception while saving configuration ={}", e.getMessage());
    }

    return success;
  }

  private boolean writeToFile(File filePath, String json) {
    boolean success = false;

    // FileOutputStream creates the file or overwrites an existing one, and try-with-resources
    // closes the stream on every path.
    try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
      ByteArrayInputStream inputStream =
          new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));

      IOUtils.copy(inputStream, fileOutputStream);

      success = true;
    } catch (IOException e) {
      LOGGER.error("Could not save configuration JSON: {} ", json);
    }

    return success;
  }
}
