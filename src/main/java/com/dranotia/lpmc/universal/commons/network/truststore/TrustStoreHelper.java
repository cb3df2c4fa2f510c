/*
 * Static pass-throughs to the OSUtility singleton for the user certificate folder and for the
 * command lines that add or delete CA certificates, giving trust-store code one entry point.
 */
package com.dranotia.lpmc.universal.commons.network.truststore;

import com.dranotia.lpmc.universal.commons.utility.OSUtility;

public class TrustStoreHelper {

    private TrustStoreHelper() {
        throw new IllegalStateException("Illegal use of constructor");
    }

    public static String getUserTrustCertsLocation() {
        return OSUtility.getInstance().getUserTrustCertsLocation();
    }

    public static String[] getLaunchAddCaCertsCommand(String alias, String certFile) {
        return OSUtility.getInstance().getLaunchAddCaCertsCommand(alias, certFile);
    }

    public static String[] getLaunchDeleteCaCertsCommand(String certFile) {
        return OSUtility.getInstance().getLaunchDeleteCaCertsCommand(certFile);
    }
}
