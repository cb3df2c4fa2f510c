/*
 * Loads and saves the AppData singleton to a single file, whose path comes from the
 * APP_ID_FILE_PATH system property or defaults to update_app under the updater location. The
 * constructor loads the file and, if nothing is loaded, generates a new application id. Getters
 * reload from the file when their value is missing, and each persist method rewrites the whole
 * object.
 */
package com.dranotia.lpmc.universal.commons.app;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppDataPersistence {
  private final Logger logger = LoggerFactory.getLogger(AppDataPersistence.class);
  private static AppDataPersistence instance;
  private static final String APP_ID_FILE_PATH = System.getProperty("APP_ID_FILE_PATH",
      OSUtility.getInstance().getUpdaterLocation() + "/update_app");
  /**
   * Deserialization accepts only the AppData and String classes and rejects every other class.
   */
  private static final ObjectInputFilter APP_DATA_FILTER = ObjectInputFilter.Config
      .createFilter(AppData.class.getName() + ";java.lang.String;!*");
  private AppData appData;

  private AppDataPersistence() {
    appData = loadAppData();
    if (appData == null) {
      appData = generateAppId();
    }
  }

  /**
   * Lazily creates the instance; the first call reads the file or creates it.
   */
  public static AppDataPersistence getInstance() {
    if (instance == null) {
      instance = new AppDataPersistence();
    }
    return instance;
  }

  public String getApplicationId() {
    if (appData == null) {
      appData = loadAppData();
    }
    return appData.applicationId;
  }

  public String getPrintDriver() {
    // Returns null without loading when nothing was ever loaded. A missing driver triggers a
    // reload, so a value written to the file since the last read is picked up.
    if (appData != null) {
      if (appData.printDriver == null) {
        appData = loadAppData();
      }
      return appData.printDriver;
    }
    return null;
  }

  public void persistPrintDriver(String printDriver) {
    if (appData == null) {
      appData = loadAppData();
    }
    appData.printDriver = printDriver;
    // The whole object is rewritten, so the id and organization id held in memory are saved along
    // with the driver. A write failure is only logged.
    try (FileOutputStream stream = new FileOutputStream(APP_ID_FILE_PATH);
        ObjectOutputStream outStream = new ObjectOutputStream(stream);) {
      outStream.writeObject(appData);
    } catch (IOException e) {
      logger.error("Failed to serialize AppData during persist PrintDriver", e);
    }
  }

  public String getOrganizationId() {
    if (appData == null) {
      appData = loadAppData();
    }
    return appData.organizationId;
  }

  public void persistOrganizationId(String organizationId) {
    if (appData == null) {
      appData = loadAppData();
    }
    appData.organizationId = organizationId;
    try (FileOutputStream stream = new FileOutputStream(APP_ID_FILE_PATH);
        ObjectOutputStream outStream = new ObjectOutputStream(stream);) {
      outStream.writeObject(appData);
    } catch (IOException e) {
      logger.error("Failed to serialize AppData during persist orgId", e);
    }
  }

  /**
   * Assigns the field as a side effect. On a missing or unreadable file it logs and returns the
   * field's previous value, which may be null.
   */
  private AppData loadAppData() {
    try (FileInputStream fileIn = new FileInputStream(APP_ID_FILE_PATH);
        ObjectInputStream objIn = new ObjectInputStream(fileIn);) {
      objIn.setObjectInputFilter(APP_DATA_FILTER);
      appData = AppData.getInstance(objIn.readObject());
    } catch (FileNotFoundException fne) {
      logger.error("No AppData File Found");
    } catch (IOException | ClassNotFoundException e) {
      logger.error("Failed to deserialize AppData", e);
    }
    return appData;
  }

  private AppData generateAppId() {
    File appDataFile = new File(APP_ID_FILE_PATH);
    // An existing file is never overwritten here; it is loaded again instead, so a new UUID is
    // written only when no file exists.
    if (!appDataFile.exists()) {
      appData = AppData.getInstance();
      appData.applicationId = UUID.randomUUID().toString();
      try (FileOutputStream stream = new FileOutputStream(APP_ID_FILE_PATH);
          ObjectOutputStream outStream = new ObjectOutputStream(stream);) {
        outStream.writeObject(appData);
      } catch (IOException e) {
        logger.error("Failed to serialize AppData during AppId generation", e);
      }
    } else {
      loadAppData();
    }
    return appData;
  }
}
