/*
 * Serializable client state that PrinterAppDataPersistence writes to and reads from printers.bin:
 * offline flag, per-user last used printers, remember-me users, local user map and configuration.
 * Both collections start null and are created on first add.
 */
package com.dranotia.lpmc.universal.commons.printer;

import com.dranotia.mse.lpm.domain.api.v3.client.Configuration;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Data class for Printer App Data
 */
@Getter
@Setter
public class PrinterAppData implements Serializable {

    /**
     * Changing this makes existing printers.bin files fail to load, and the loader then starts
     * from empty data.
     */
    private static final long serialVersionUID = 1L;

    private boolean isLPMCOffline;
    private Map<String, Printer> lastUsedPrintersByUsers;
    private Set<String> rememberMeByUsers;
    private HashMap<String, String> localUserMap;

    private Configuration configuration;

    /**
     * Add last used printer for user
     *
     * @param user
     * @param printer
     */
    public void addLastUsedPrinter(String user, Printer printer) {
        if (Objects.isNull(lastUsedPrintersByUsers)) {
            lastUsedPrintersByUsers = new HashMap<>();
        }
        // A later add for the same user replaces the earlier printer.
        lastUsedPrintersByUsers.put(user, printer);
    }

    /**
     * Add remember me user
     * @param user
     */
    public void addRememberMeUser(String user) {
        if (Objects.isNull(rememberMeByUsers)) {
            rememberMeByUsers = new LinkedHashSet<>();
        }
        rememberMeByUsers.add(user);
    }

}
