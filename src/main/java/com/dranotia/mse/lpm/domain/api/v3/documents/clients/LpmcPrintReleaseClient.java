package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class LpmcPrintReleaseClient extends PrintReleaseClient {
    private String processor;
    private String macAddress;
    private String ipAddress;
    private String hostname;
    private String driver;
    private String osName;
    private String osVersion;
    private String packageVersion;
    /**
     * Name of the application the client authenticated as.
     */
    private String application;

    /**
     * Final, so Lombok generates no setter for it; every instance reports LPMC.
     */
    private final PrintReleaseClientType type = PrintReleaseClientType.LPMC;

    /**
     * Like the Chrome client, accepts every instance; none of the fields is checked.
     */
    @Override
    public boolean isValid() {
        return true;
    }

}
