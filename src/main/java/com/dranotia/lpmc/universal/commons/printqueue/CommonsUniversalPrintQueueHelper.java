package com.dranotia.lpmc.universal.commons.printqueue;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

/**
 * Static facade over OSUtility that builds platform-specific command arrays; the arrays are
 * returned as OSUtility gives them.
 */
public class CommonsUniversalPrintQueueHelper {

    private CommonsUniversalPrintQueueHelper() {
        // Throwing here blocks instantiation even through reflection.
        throw new IllegalStateException("Illegal use of constructor");
    }

    /**
     * Get create print queue command to launch
     *
     * @param printQueueName
     * @param portName
     * @param port
     * @param driver
     * @return create print queue command
     */
    public static String[] getLaunchCreatePrintQueueCommand(String printQueueName, String portName, Integer port, String driver) {
        return OSUtility.getInstance().getLaunchCreatePrintQueueCommand(printQueueName, portName, port, driver);
    }

    /**
     * Get delete print queue command to launch
     *
     * @param printQueueName
     * @return delete print queue command
     */
    public static String[] getLaunchDeletePrintQueueCommand(String printQueueName) {
        return OSUtility.getInstance().getLaunchDeletePrintQueueCommand(printQueueName);
    }

    /**
     * Get delete printer port command to launch
     *
     * @param portName
     * @return delete printer port command
     */
    public static String[] getLaunchDeletePrinterPortCommand(String portName){
        return OSUtility.getInstance().getLaunchDeletePrinterPortCommand(portName);
    }

    /**
     * Get launch configure print queue command
     *
     * @param printQueueName
     * @param ldcPath
     * @return launch configure print queue command
     */
    public static String[] getLaunchConfigurePrintQueueCommand(String printQueueName, String ldcPath) {
        // ldcPath is normally the location returned by getLDCPath.
        return OSUtility.getInstance().getLaunchConfigurePrintQueueCommand(printQueueName, ldcPath);
    }

    /**
     * Get ldc path to write and read the ldc config file
     *
     * @return ldc path
     */
    public static String getLDCPath(){
        return OSUtility.getInstance().getLDCPath();
    }

    /**
     * Get set default print queue command
     *
     * @param printQueueName
     * @return set default print queue command
     */
    public static String[] getLaunchSetDefaultPrintQueueCommand(String printQueueName) {
        return OSUtility.getInstance().getLaunchSetDefaultPrintQueueCommand(printQueueName);
    }

    /**
     * Get delete firewall rule command
     *
     * @param ruleName
     * @return delete firewall rule command
     */
    public static String[] getLaunchDeleteFirewallRuleCommand(String ruleName){
        return OSUtility.getInstance().getLaunchDeleteFirewallRuleCommand(ruleName);
    }

}
