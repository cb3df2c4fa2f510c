/*
 * Document model shared by document requests, responses and bulk updates. Each field's JsonView
 * decides which serialized shapes include it: fileLink appears with file-link responses and in
 * bulk updates, while response and error appear only in bulk updates. Null fields are always
 * dropped. Validation annotations cascade into the print release client, the translation options
 * and the storage clients, and cap the size of the translation options list.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.core.messaging.event.EventIgnore;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.PrintReleaseClient;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.StorageClient;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.TranslationOption;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Size;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Document {

    @JsonView({DataView.ResponseView.class, DataView.BulkUpdateView.class})
    UUID id;

    @EventIgnore
    @JsonView(DataView.BaseView.class)
    String name;

    @EventIgnore
    @JsonView(DataView.BaseView.class)
    String title;

    @EventIgnore
    @JsonView(DataView.BaseView.class)
    String description;

    /**
     * Shown only under ResponseWithFileLinkView or BulkUpdateView; requiredHeaders below is
     * limited to the former.
     */
    @JsonView({DataView.ResponseWithFileLinkView.class, DataView.BulkUpdateView.class})
    String fileLink;

    @JsonView(DataView.ResponseWithFileLinkView.class)
    Map<String, String> requiredHeaders;

    @JsonView({DataView.ResponseView.class, DataView.BulkUpdateView.class})
    DocumentStatus documentStatus;

    @JsonView(DataView.ResponseView.class)
    Boolean automaticRelease;

    @JsonView(DataView.ResponseView.class)
    Boolean enablePrintKeep;

    @JsonView(DataView.ResponseView.class)
    Boolean enableAllowLateBindCopies;

    @JsonView(DataView.ResponseView.class)
    Boolean isPrintPolicyEnforced;

    @JsonView(DataView.BaseView.class)
    @Valid
    PrintReleaseClient client;

    @JsonView(DataView.BaseView.class)
    ParsedMetadata metadata;

    @JsonView({DataView.BaseView.class, DataView.BulkUpdateView.class})
    public List<PrintOption> requestedOptions;

    @JsonView({DataView.BaseView.class, DataView.BulkUpdateView.class})
    @Valid
    @Size(max = 6, message = "max input limit breached")
    public List<TranslationOption> translationOptions;

    @JsonView(DataView.ResponseView.class)
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    Date submittedTime;

    @JsonView(DataView.InfoDocumentResponseView.class)
    Links links;

    /**
     * Per-document result fields for bulk update output, shown only under BulkUpdateView together
     * with error below.
     */
    @JsonView(DataView.BulkUpdateView.class)
    Integer response;

    @JsonView(DataView.BulkUpdateView.class)
    String error;

    @JsonView(DataView.BaseView.class)
    UUID documentSubmissionServiceId;

    @Valid
    @JsonView({DataView.BaseView.class, DataView.BulkUpdateView.class})
    Set<StorageClient> storageClients;

    @JsonView({DataView.BaseView.class, DataView.BulkUpdateView.class})
    String checkSum;
}
