/*
 * Holds shared constants: XML element names for reading the configuration, JDK property names and
 * values for TLS and certificate-path debugging and revocation checks, the HTTP authorization
 * header name, URL scheme prefixes, boolean text and time-unit values. The class is final, and its
 * constructor throws, so it is never instantiated and is used only through static references.
 */
package com.dranotia.lpmc.universal.commons.models.utils;

public final class Constants
{
  /**
   * The constructor throws instead of being empty, so an instance created through reflection also
   * fails.
   */
  private Constants()
  {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  /**
   * Each CONFIGXML_NODE_ value is the exact name of an XML element. XML names are case-sensitive,
   * so changing the letter case of a value stops the matching element from being found.
   */
  public static final String CONFIGXML_NODE_LOGGER = "Logger";
  public static final String CONFIGXML_NODE_LPMSERVERLESSSETTINGS = "LPMServerlessSettings";
  public static final String CONFIGXML_NODE_LPMSERVERSETTINGS = "LPMServerSettings";
  public static final String CONFIGXML_NODE_LATEBINDSETTINGS = "LateBindingSettings";
  public static final String CONFIGXML_NODE_DISPLAYNOTIFICATIONS = "DisplayNotifications";

  /**
   * These element names sit in the same flat list as the section names above; nesting is not
   * encoded in the constants, so it depends on the configuration file's layout.
   */
  public static final String CONFIGXML_NODE_DISPLAYCONNECTIONERRORMESSAGEBOXES = "DisplayConnectionErrorMessageBoxes";
  public static final String CONFIGXML_NODE_DEFAULTPRINTQUEUE = "DefaultPrintQueue";
  public static final String CONFIGXML_NODE_CONFIGUREDPRINTQUEUENAME = "ConfiguredPrintQueueName";
  public static final String CONFIGXML_NODE_LOGFILEPATH = "LogFilePath";
  public static final String CONFIGXML_NODE_LOGGINGENABLED = "LoggingEnabled";

  public static final String CONFIGXML_NODE_CAPTURESETTINGS = "CaptureSettings";
  public static final String CONFIGXML_NODE_LOOPBACKPORT = "LoopbackPort";
  public static final String CONFIGXML_NODE_PRINTJOBFILENAMEFORMAT = "PrintJobFileNameFormat";

  public static final String CONFIGXML_NODE_RELEASESETTINGS = "ReleaseSettings";
  public static final String CONFIGXML_NODE_ESFLISTENERPORT = "EsfListenerPort";
  public static final String CONFIGXML_NODE_USESSL = "UseSSL";

  public static final String CONFIGXML_NODE_SERVERSETTINGS = "ServerSettings";
  public static final String CONFIGXML_NODE_SERVERAPISETTINGS = "ServerAPISettings";
  public static final String CONFIGXML_NODE_AUTHENTICATION_MODE = "AuthenticationMode";
  public static final String CONFIGXML_NODE_SERVERIP = "ServerIP";
  public static final String CONFIGXML_NODE_SERVERPORT = "ServerPort";
  public static final String CONFIGXML_NODE_APIVERSION = "APIVersion";
  public static final String CONFIGXML_NODE_IDPSERVERSETTINGS = "IDPServerSettings";

  public static final String CONFIGXML_NODE_LATEBINDINGENABLED = "LateBindingEnabled";
  // queues
  public static final String CONFIGXML_NODE_DEFAULTQUEUE = "DefaultQueue";
  public static final String CONFIGXML_NODE_CLOUDPRINTQUEUENAME = "CloudPrintQueueName";
  public static final String CONFIGXML_NODE_HYBRIDPRINTQUEUENAME = "HybridPrintQueueName";


  public static final String CONFIGXML_NODE_PRIORITIZE_VIRTUAL_ADAPTERS = "PrioritizeVirtualAdapters";
  public static final String CONFIGXML_NODE_REDACTPRIVATEINFORMATIONFROMLOGS = "RedactPrivateInformationFromLogs";
  public static final String CONFIGXML_NODE_LOGIPADDRESSES = "LogIpAddresses";
  public static final String CONFIGXML_NODE_FILTERAUTOIPADDRESSES = "FilterAutoIPAddresses";



  public static final String CONFIGXML_NODE_USERFOLDERSETTINGS = "UserFolderSettings";
  public static final String CONFIGXML_NODE_USERDIRECTORYMODE = "UserDirectoryMode";


  public static final String CONFIGXML_NODE_CERTIFICATEVALIDATIONSWITCH = "CertificateValidationSwitch";
  public static final String CONFIGXML_NODE_CERTIFICATEVALIDATIONDEBUGMODE = "CertificateValidationDebugMode";
  public static final String CONFIGXML_NODE_CERTIFICATEREVOCATIONMODE = "CertificateRevocationMode";

  /**
   * The DIRECTPRINT_ prefix marks a separate group of element names; the values themselves carry
   * no prefix.
   */
  public static final String DIRECTPRINT_CONFIGXML_NODE_LOOPBACKPORTNAME = "LoopbackPortName";
  public static final String DIRECTPRINT_CONFIGXML_NODE_PRINTQUEUENAME = "PrintQueueName";
  public static final String DIRECTPRINT_CONFIGXML_NODE_DESTIPADDRESS = "DestIPAddress";
  public static final String DIRECTPRINT_CONFIGXML_NODE_ALLPRINTSETTINGDETAILS = "AllPrintSettingDetails";

  public static final String DIRECTPRINT_CONFIGXML_NODE_ESFDIRECTPRINTLISTENERPORT = "ESFDirectPrintListenerPort";
  public static final String DIRECTPRINT_CONFIGXML_NODE_DRIVERNAME = "DriverName";


  /**
   * The .jks extension is the usual one for the Java KeyStore format; the two names after it are
   * kept beside the file name.
   */
  public static final String KEYSTORE_NAME = "keystore.jks";
  public static final String LPMC_CLIENT = "lpmc.client";
  public static final String LPMC_CLIENT_SECRET_ALIAS = "lpmc_client_secret";

  
  /**
   * "Authorization" is the standard HTTP request header name for credentials.
   */
  public static final String AUTHORIZATION = "Authorization";
  public static final String DEFAULT_OFFLINE_AUTHORIZATION = "Offline";
  

  /**
   * Passing "ssl:handshake" as the javax.net.debug system property limits JSSE debug output to
   * handshake messages.
   */
  public static final String JAVAX_NET_DEBUG = "javax.net.debug";
  public static final String JAVAX_NET_DEBUG_VALUE = "ssl:handshake";

  /**
   * These names are JDK switches for certificate revocation checking through CRL distribution
   * points and OCSP; they have an effect only once they are set as properties.
   */
  public static final String COM_SUN_NET_SSL_CHECKREVOCATION = "com.sun.net.ssl.checkRevocation";
  public static final String COM_SUN_SECURITY_ENABLECRLDP = "com.sun.security.enableCRLDP";
  public static final String OCSP_ENABLE = "ocsp.enable";
  /**
   * With java.security.debug set to "certpath,x509", the JDK traces certificate path building and
   * validation.
   */
  public static final String JAVA_SECURITY_DEBUG = "java.security.debug";
  public static final String JAVA_SECURITY_DEBUG_VALUE = "certpath,x509";


  public static final String CONFIGXML_NODE_WEBPROXYSETTINGS = "WebproxySettings";

  /**
   * Each prefix already ends with "://", so a host can be appended directly without adding a
   * separator.
   */
  public static final String HTTP = "http://";
  public static final String HTTPS = "https://";
  
  public static final String CONFIGXML_NODE_MONITOR_SCHEDULE = "MonitorSchedule";

  /**
   * The lowercase text matches what Boolean.toString produces and what Boolean.parseBoolean
   * accepts.
   */
  public static final String FALSE = "false";
  public static final String TRUE = "true";

  /**
   * Declared long so that multiplying an int second count promotes to long and cannot overflow,
   * e.g. 5 seconds * 1000 = 5000 ms.
   */
  public static final long MILLISECONDS_PER_SECOND = 1000;
  
  // Wait time of 5 seconds for the JobLogout event from an active job
  public static final int  WAIT_TIME_FOR_ACTIVE_JOB_LOGOUT_EVENT_IN_SECONDS  =   5;
  

}
