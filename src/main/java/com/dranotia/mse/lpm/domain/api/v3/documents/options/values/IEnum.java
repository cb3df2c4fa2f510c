/*
 * Shared name accessor that lets validators match option enums generically by getName.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.options.values;

public interface IEnum {
	public String getName();
}
