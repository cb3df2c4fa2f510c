/*
 * An asset label's id and name, with getters and setters generated by Lombok.
 */
package com.dranotia.mse.fleetmgmt.asset;

import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AssetLabel {
    UUID id;
    String name;
}
