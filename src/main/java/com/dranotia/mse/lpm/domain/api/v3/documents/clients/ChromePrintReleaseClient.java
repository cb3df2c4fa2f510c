package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import com.dranotia.mse.lpm.domain.api.v3.users.User;

import java.util.List;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ChromePrintReleaseClient extends PrintReleaseClient {
    private String browserVersion;
    private String browserOsName;

    /**
     * Final, so Lombok generates no setter for it; every instance reports CHROME and equals
     * compares it like any other field.
     */
    private final PrintReleaseClientType type = PrintReleaseClientType.CHROME;
    
    /**
     * Constructor for creating a ChromePrintReleaseClient instance.
     *
     * @param version        the version of the client
     * @param id             the UUID of the client
     * @param users          the list of users associated with the client
     * @param browserVersion the version of the browser
     * @param browserOsName  the name of the operating system used by the browser
     */
    public ChromePrintReleaseClient(String version, UUID id, List<User> users, String browserVersion, String browserOsName) {
        super(version, id, users);
        this.setBrowserVersion(browserVersion);
        this.setBrowserOsName(browserOsName);
    }
    
    /**
     * Accepts every instance; none of the fields here or in the superclass is checked.
     */
    @Override
    public boolean isValid() {
        return true;
    }


}
