/*
 * Holds one print record: who printed which document, through which client and device, with color,
 * duplex, impressions and print time. Null fields are left out of the JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.core.messaging.event.EventIgnore;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.PrintReleaseClient;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
public class DocumentPrintHistory {
  UUID id;
  UUID identityId;
  UUID executorId;
  UUID organizationId;
  UUID documentId;
  PrintReleaseClient client;
  String impressions;
  String deviceIpAddress;
  @EventIgnore
  String jobName;
  Boolean color;
  String duplex;
  Long printedTime;
  String executorEmail;
}
