/*
 * Builds network-interface selection settings, made of two flags and an optional subnet filter,
 * from one of three sources: the JSON root, a service XML configuration or a direct-print XML
 * configuration. Every overload returns a new, non-null object. The JSON overload does so even
 * when its section is missing, which leaves both flags false and no subnet filter. Parsing of the
 * subnet filter is handed to SubnetFilterSettings in each case.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.DirectPrintConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.xml.ServiceConfiguration;

import lombok.Getter;
import lombok.Setter;

public class NetworkInterfaceSelectorSettings {
  private static final String KEY_SECTION_NAME = "networkInterfaceSelectorSettings";
  private static final String KEY_PRIORITIZE_VIRTUAL_ADAPTERS = "prioritizeVirtualAdapters";
  private static final String KEY_FILTER_AUTO_IP_ADDRESSES = "filterAutoIpAddresses";
  private static final String KEY_SUBNET_FILTER = "subnetFilter";

  @Getter @Setter private boolean prioritizeVirtualAdapters = false;
  @Getter @Setter private boolean filterAutoIpAddresses = false;
  @Getter @Setter private SubnetFilterSettings subnetFilter;

  /**
   * Looks up its own section under the root node that LpmcConfiguration passes in.
   */
  public static NetworkInterfaceSelectorSettings build(JsonNode jsonNode) {
    JsonNode nisNode = jsonNode.get(KEY_SECTION_NAME);
    NetworkInterfaceSelectorSettings networkInterfaceSelectorSettings =
        new NetworkInterfaceSelectorSettings();

    // Each flag is set only for a key that is present and not null. asBoolean reads true, a
    // non-zero number or the text "true" as true, and anything else as false.
    if (nisNode != null && !nisNode.isNull()) {
      if (nisNode.get(KEY_PRIORITIZE_VIRTUAL_ADAPTERS) != null
          && !nisNode.get(KEY_PRIORITIZE_VIRTUAL_ADAPTERS).isNull()) {
        networkInterfaceSelectorSettings.setPrioritizeVirtualAdapters(
            nisNode.get(KEY_PRIORITIZE_VIRTUAL_ADAPTERS).asBoolean());
      }

      if (nisNode.get(KEY_FILTER_AUTO_IP_ADDRESSES) != null
          && !nisNode.get(KEY_FILTER_AUTO_IP_ADDRESSES).isNull()) {
        networkInterfaceSelectorSettings.setFilterAutoIpAddresses(
            nisNode.get(KEY_FILTER_AUTO_IP_ADDRESSES).asBoolean());
      }

      // Unlike the flags, the subnet node is passed on exactly as looked up. It is null when the
      // key is missing, and that case is left to SubnetFilterSettings.build.
      networkInterfaceSelectorSettings.setSubnetFilter(
          SubnetFilterSettings.build(nisNode.get(KEY_SUBNET_FILTER)));
    }

    return networkInterfaceSelectorSettings;
  }

  /**
   * Copies both flags straight from the XML model. The subnet filter is built only when the model
   * has one and stays null otherwise.
   */
  public static NetworkInterfaceSelectorSettings build(ServiceConfiguration serviceConfiguration) {
    NetworkInterfaceSelectorSettings networkInterfaceSelectorSettings =
        new NetworkInterfaceSelectorSettings();

    networkInterfaceSelectorSettings.setPrioritizeVirtualAdapters(
        serviceConfiguration.getPrioritizeVirtualAdapters());
    networkInterfaceSelectorSettings.setFilterAutoIpAddresses(
        serviceConfiguration.getFilterAutoIPAddresses());

    if (serviceConfiguration.getSubnetFilter() != null) {
      networkInterfaceSelectorSettings.setSubnetFilter(
          SubnetFilterSettings.build(serviceConfiguration.getSubnetFilter()));
    }

    return networkInterfaceSelectorSettings;
  }

  /**
   * Uses the same mapping as the service overload, but reads from the direct-print XML model.
   */
  public static NetworkInterfaceSelectorSettings build(
      DirectPrintConfiguration directPrintConfiguration) {
    NetworkInterfaceSelectorSettings networkInterfaceSelectorSettings =
        new NetworkInterfaceSelectorSettings();

    networkInterfaceSelectorSettings.setPrioritizeVirtualAdapters(
        directPrintConfiguration.getPrioritizeVirtualAdapters());
    networkInterfaceSelectorSettings.setFilterAutoIpAddresses(
        directPrintConfiguration.getFilterAutoIPAddresses());

    if (directPrintConfiguration.getSubnetFilter() != null) {
      networkInterfaceSelectorSettings.setSubnetFilter(
          SubnetFilterSettings.build(directPrintConfiguration.getSubnetFilter()));
    }

    return networkInterfaceSelectorSettings;
  }
}
