/*
 * Request body that names only the client releasing a document.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.dranotia.mse.lpm.domain.api.v3.documents.clients.ReleaseClient;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DocumentRelease {
  ReleaseClient client;
}
