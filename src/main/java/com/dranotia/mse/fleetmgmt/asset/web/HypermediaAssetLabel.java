package com.dranotia.mse.fleetmgmt.asset.web;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dranotia.mse.fleetmgmt.asset.AssetLabel;

/**
 * The web form of an asset label. Links and any other extra members are skipped when reading, so
 * only the AssetLabel fields are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HypermediaAssetLabel extends AssetLabel {

}
