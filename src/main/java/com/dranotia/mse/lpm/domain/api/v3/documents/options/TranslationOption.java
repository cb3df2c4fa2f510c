package com.dranotia.mse.lpm.domain.api.v3.documents.options;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.annotations.ValidTranslationOption;

import lombok.Getter;
import lombok.Setter;

/**
 * One translation option. The type is a TranslationOptionType name, such as "destLanguage", and
 * the value is checked against it.
 */
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@ValidTranslationOption
public class TranslationOption {

    String type;

    String value;
}
