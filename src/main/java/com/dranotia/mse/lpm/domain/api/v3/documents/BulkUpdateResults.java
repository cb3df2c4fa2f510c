/*
 * Outcome of a bulk document update: a processed count and the documents split into error and
 * success lists, with null fields left out of JSON.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BulkUpdateResults {
    Integer processed;

    /**
     * Both lists appear only under BulkUpdateView. processed has no view annotation, so whether it
     * appears under a view follows the mapper's default view inclusion setting.
     */
    @JsonView(DataView.BulkUpdateView.class)
    List<Document> error;

    @JsonView(DataView.BulkUpdateView.class)
    List<Document> success;
}
