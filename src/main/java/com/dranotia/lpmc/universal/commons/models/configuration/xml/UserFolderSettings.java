/*
 * Holds one Jackson-mapped setting, UserDirectoryMode, which starts as PROGRAM_DATA.
 */
package com.dranotia.lpmc.universal.commons.models.configuration.xml;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class UserFolderSettings {
	
	public static final String PROGRAM_DATA = "Programdata";
	public static final String ROAMING = "Roaming";

	/**
	 * Lombok makes the getter and setter, and the setter accepts any string.
	 */
	@JsonProperty("UserDirectoryMode")
	@Getter
	@Setter
	private String userDirectoryMode = PROGRAM_DATA;

}
