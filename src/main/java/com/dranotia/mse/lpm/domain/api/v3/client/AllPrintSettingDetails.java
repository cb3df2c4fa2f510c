/*
 * Groups a file name format and API version with a list of print setting details; equality
 * compares all three fields, including the list.
 */
package com.dranotia.mse.lpm.domain.api.v3.client;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
public class AllPrintSettingDetails implements Serializable {
private String printJobFileNameFormat;
private String apiVersion;
/**
 * Under the generated equals, two lists match only if they hold equal elements in the same order.
 */
private List<PrintSettingDetails> printSettingDetails;
}
