/*
 * Release request from a third-party device: a login token request, the printer's address and
 * serial, and the release client.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.identity.domain.web.HypermediaDeviceLoginTokenRequest;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.ReleaseClient;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ThirdPartyPrintRelease {

  HypermediaDeviceLoginTokenRequest auth;
  String printerIpAddress;
  String printerSerial;

  /**
   * When a Jackson view is active, this field is written only if that view is BaseView or a
   * subclass of it. With no view, it is included like the other fields.
   */
  @JsonView(DataView.BaseView.class)
  ReleaseClient client;
}
