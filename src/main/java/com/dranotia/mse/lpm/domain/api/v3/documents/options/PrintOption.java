package com.dranotia.mse.lpm.domain.api.v3.documents.options;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.serialization.PrintOptionValueDeserializer;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.validation.annotations.ValidPrintOption;

import lombok.Getter;
import lombok.Setter;

/**
 * One print option, such as "duplex" or "copies", with its value as text. Unknown JSON properties
 * are ignored on read, so the parser's option entries bind directly, and null fields are left out
 * on write.
 */
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@ValidPrintOption
public class PrintOption {

    /**
     * The option's JSON name, matched against PrintOptionType names. Late-binding results, which
     * replace the parser's options after late binding, name it "name".
     */
    @JsonAlias("name")
    String type;

    /**
     * A number, boolean or array in the JSON is reduced to one string on read, e.g. 2 becomes "2".
     */
    @JsonDeserialize(using = PrintOptionValueDeserializer.class)
    public String value;

    PrintOptionModificationType modificationType;

    /**
     * Outcome reported for the option by late binding, such as "success".
     */
    String result;
}
