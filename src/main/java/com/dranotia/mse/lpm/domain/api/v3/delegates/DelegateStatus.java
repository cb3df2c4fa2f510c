/*
 * Three change kinds for delegates: add, update and remove.
 */
package com.dranotia.mse.lpm.domain.api.v3.delegates;

public enum DelegateStatus {
	ADD,
	UPDATE,
	REMOVE
}
