/*
 * Describes one job accounting event as a Jackson-serialised bean with Lombok-generated accessors,
 * grouped into system, identity, meter, scan, source and device fields. Null fields are left out
 * of the JSON, except paperTypeId and paperSizeId, which are always written. The NotNull fields
 * are checked only when a Bean Validation validator is run on the object.
 */
package com.dranotia.mse.lpm.domain.api.v3.accounting;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.Fold;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.mse.lpm.domain.api.v3.accounting.client.Client;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Device;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * This class stores the data for a job accounting event.
 */
@JsonInclude(Include.NON_NULL)
public class JobAccountingData {

    //System set fields
    @JsonView({DataView.WithJobView.class})
    @Getter @Setter
    UUID organizationId;

    /**
     * Each new instance gets a random id, and a setter call or a deserialised id replaces it. Like
     * organizationId and executionTime, it is left out when a JSON view other than
     * DataView.WithJobView is active.
     */
    @JsonView({DataView.WithJobView.class})
    @Getter
    @Setter
    UUID id = UUID.randomUUID();

    @NotNull
    @Getter @Setter
    JobTypes type;

    //Identity fields
    @NotNull
    @Getter
    @Setter
    UUID identityId;

    /**
     * Lombok names the accessors of this wrapper Boolean getIsGuest and setIsGuest.
     */
    @Getter
    @Setter
    Boolean isGuest;

    @NotNull
    @Getter @Setter
    Integer totalImpressions;

    //Meter fields

    @NotNull
    @Getter @Setter
    Integer colorImpressions;

    @NotNull
    @Getter @Setter
    Integer physicalPageCount;

    @NotNull
    @Getter @Setter
    Duplex duplex;

    @NotNull
    @Getter @Setter
    Boolean color;

    /**
     * Include.ALWAYS overrides the class-level NON_NULL, so a missing paper type is sent as an
     * explicit null.
     */
    @Getter @Setter
    @JsonInclude(Include.ALWAYS)
    Integer paperTypeId;

    @Getter @Setter
    @JsonInclude(Include.ALWAYS)
    Integer paperSizeId;

    @NotNull
    @Getter @Setter
    Integer copyCount;

    //Realtime scan fields
    @Getter @Setter
    Integer scannedPageCount;

    @Getter @Setter
    String scannedDuplex;

    @Getter @Setter
    Integer scannedPaperSize;

    @Getter @Setter
    String printedState;

    //Source fields

    @Getter @Setter
    UUID documentId;

    @Getter @Setter
    Integer nUp;

    @Getter @Setter
    Staple staple;

    @Getter @Setter
    HolePunch holePunch;

    @Getter @Setter
    Fold fold;

    @Getter @Setter
    String printerJobId;

    @Getter @Setter
    Boolean automaticRelease;

    //Device fields
    @Getter @Setter
    String esfAppName;

    @Getter @Setter
    Device device;

    @Getter @Setter
    Client client;

    @JsonView({DataView.WithJobView.class})
    @Getter
    @Setter
    Long executionTime;
}
