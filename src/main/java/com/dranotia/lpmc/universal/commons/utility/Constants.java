/*
 * Shared constants for the client: configuration, keystore and lock file names, printer driver and
 * queue names, job name formats and helper script names. The Mac and Linux utilities read the
 * driver, queue and script names from here. The nested ClientMode enum selects the default queue
 * name. UICommandCode maps integer UI command codes to named commands, and an unknown code
 * resolves to a sentinel instead of failing.
 */
package com.dranotia.lpmc.universal.commons.utility;

import java.util.HashMap;

public class Constants
{
   public static final String CONFIGJSONPATH = "configuration.json";
   public static final String CONFIGXMLPATH = "configuration.xml";
   public static final String DIRECTPRINT_CONFIGXMLPATH = "DirectPrintConfiguration.xml";

   public static final String KEYSTORE_NAME = "keystore.name";
   public static final String DEFAULT_KEYSTORE_NAME = "keystore.jks";
   public static final String KEYSTORE_PATH = "keystore.path";

   public static final String LPMC_LOCK = "lpmc.lock";

   public static final String KEYSTORE_ALIAS = "lpmc.keystore.alias";

   public static final String WIN_DRIVER_DRANOTIA_UNIVERSAL_V2 = "Dranotia Universal v2";
   public static final String WIN_DRIVER_DRANOTIA_UNIVERSAL_V2_XL = "Dranotia Universal v2 XL";
   public static final String WIN_DRIVER_DRANOTIA_UNIVERSAL_V2_PS3 = "Dranotia Universal v2 PS3";
   public static final String WIN_DRIVER_DRANOTIA_UNIVERSAL_V2_PS3_EMULATION = "Dranotia Universal v2 PostScript 3 Emulation";

   public static final String WIN_DRIVER_IPP = "Microsoft IPP Class Driver";
   /**
    * MacUtility returns the two Mac names when it reads version.txt or an XML driver name, and
    * LinuxUtility always reports LINUX_DRIVER. DRIVER_UNKNOWN matches the literal "Unknown" that
    * the queue helper commands test case-insensitively.
    */
   public static final String MAC_DRIVER_MONO = "Dranotia Universal Mono";
   public static final String MAC_DRIVER_COLOR = "Dranotia Universal Color";
   public static final String LINUX_DRIVER = "Dranotia UPD Series";
   public static final String DRIVER_UNKNOWN = "Unknown";
   /**
    * These are matched as lowercase substrings of driver names and are also appended as queue name
    * suffixes and as the helper's colour argument.
    */
   public static final String MONO = "Mono";
   public static final String COLOR = "Color";


   public static final String WIN_CLOUD_PRINT_MANAGEMENT = "Cloud Print Management";
   public static final String WIN_HYBRID_PRINT_MANAGEMENT = "Hybrid Print Management";
   public static final String WIN_DIRECT_PRINT_MANAGEMENT = "Direct Print Management";

   /**
    * These forms have underscores, not spaces, so they survive the split(" ") that turns a helper
    * command line into arguments.
    */
   public static final String CLOUD_PRINT_MANAGEMENT = "Cloud_Print_Management";
   public static final String HYBRID_PRINT_MANAGEMENT = "Hybrid_Print_Management";
   public static final String DIRECT_PRINT_MANAGEMENT = "Direct_Print_Management";

   public static final String WIN_PCL = "PCL";
   public static final String WIN_PCLXL = "PCLXL";
   public static final String WIN_PS3 = "PostScript 3 Emulation";
   public static final String WIN_IPP = "IPP";

   public static final String MAC_JOB_NAME_FORMAT="%d_%i.ps";
   public static final String WIN_LINUX_JOB_NAME_FORMAT="%d_%i.prn";

   public static final String PRINTER_CONFIG_FILENAME = "printers.bin";

   public static final String LPMC_GETPROXY_SH_FILE_NAME = ".lpmc-getproxy.sh";
   public static final String LPMC_UI_SH_FILE_NAME = ".lpmc-ui.sh";
   public static final String LPMC_UI_CLOSE_SH_FILE_NAME = ".lpmc-ui-close.sh";
   public static final String LPMC_PRINT_QUEUE_HELPER_SH_FILE_NAME= ".lpmc-print-queue-helper.sh";

   public static final int MINUTES_IN_HOUR = 60;

   /**
    * getDefaultQueueName switches over these three values with no default branch, so adding a
    * constant stops those switch expressions from compiling until they handle it.
    */
   public enum ClientMode {CLOUD, HYBRID, DIRECT}

   /**
    * Code 6 has no constant, so valueOf(6) yields INVALID_COMMAND_CODE.
    */
   public enum UICommandCode
   {
      SHOW_BROWSER_COMMAND_CODE(1),
      SHOW_ALERT_DIALOG_COMMAND_CODE(2),
      SHOW_NOTIFICATION_COMMAND_CODE(3),
      SHOW_ABOUT_BOX(4),
      SHOW_PROXY_LOGIN_DIALOG(5),
      SHOW_SNOOZE_DIALOG(7),
      SHOW_UPDATE_NOTIFICATION_CODE(8),
      SHOW_WEB_VIEW_COMMAND_CODE(9),
      SHOW_BROWSER_COMMAND_CUSTOM_SCHEMA_CODE(10),
      SHOW_OFFLINE_NOTIFICATION_COMMAND_CODE(11),
      SHOW_ONLINE_NOTIFICATION_COMMAND_CODE(12),
      SHOW_DIRECT_PRINT_NOTIFICATION_COMMAND_CODE(13),
      SHOW_USER_LOGOUT_CONFIRMATION_DIALOG(14),

      INVALID_COMMAND_CODE(-1);

      private final int value;
      /**
       * Declared before the static block, so it is already initialised when the block fills it;
       * enum constants are built before either.
       */
      private static final HashMap<Integer, UICommandCode> COMMAND_CODE_MAP = new HashMap<>();
      static
      {
         for (UICommandCode command : UICommandCode.values())
         {
            // Codes must be distinct, because a later constant with the same value would replace
            // the earlier entry.
            COMMAND_CODE_MAP.put(command.value, command);
         }
      }

      UICommandCode(final int code)
      {
         this.value = code;
      }

      public static UICommandCode valueOf(int code)
      {
         // Overloads the enum's built-in valueOf(String), for example valueOf(9) gives
         // SHOW_WEB_VIEW_COMMAND_CODE and valueOf(-1) or valueOf(42) give INVALID_COMMAND_CODE.
         return (COMMAND_CODE_MAP.containsKey(code)) ? COMMAND_CODE_MAP.get(code) : INVALID_COMMAND_CODE;
      }

      public int getValue()
      {
         return value;
      }
   }
}
