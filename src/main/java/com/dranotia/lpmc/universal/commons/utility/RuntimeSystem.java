package com.dranotia.lpmc.universal.commons.utility;

/**
 * A wrapper over System in java.lang
 */
public class RuntimeSystem {

  private RuntimeSystem() {
      // Holds only static methods. The constructor throws even if it is reached by reflection.
      throw new IllegalStateException("Illegal use of constructor");
  }

    /**
     * Return the System property for a given key
     * @param key Key for which the value has to be fetched
     * @return value corresponding to the key in properties
     */
  public static String getProperty(String key) {
    return System.getProperty(key);
  }

    /**
     * Return the environment variable for a given key
     * @param key Key for which the value has to be fetched
     * @return value corresponding to the key in environment variables
     */
  public static String getenv(String key) {
    return System.getenv(key);
  }

}
