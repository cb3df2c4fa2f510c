/*
 * Summary of a submitted document for print release.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.PrintReleaseClient;

import jakarta.validation.constraints.NotNull;

import java.sql.Timestamp;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PrintReleaseInfoV3 {
  @NotNull UUID id;
  @NotNull UUID identityId;
  @NotNull UUID organizationId;
  @NotNull Boolean isGuest;
  @NotNull DocumentStatus documentStatus;
  @NotNull PrintReleaseClient printReleaseClient;
  String documentType;
  @NotNull ParsedMetadata metadata;
  @NotNull Timestamp submittedTime;
  Timestamp deletedTime;
}
