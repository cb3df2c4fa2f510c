/*
 * Print assignment that pairs an optional user rule with a required printer rule, plus access
 * flags and printer properties, and is checked by ValidPrintAssignment and ValidAssignmentRule.
 * Both the internal and call-home views extend ResponseView, so they include every ResponseView
 * field. The internal view adds users and printers, and the call-home view adds retryRequired and
 * printers.
 */
package com.dranotia.mse.lpm.domain.api.v3.printassignments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.rule.AssignmentRule;
import com.dranotia.mse.lpm.domain.api.v3.rule.validation.annotation.ValidAssignmentRule;
import com.dranotia.mse.lpm.domain.api.v3.rule.validation.annotation.ValidPrintAssignment;
import com.dranotia.mse.lpm.domain.api.v3.users.User;

import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@ValidPrintAssignment
@Getter
@Setter
@EqualsAndHashCode(of = "id")
public class PrintAssignment implements Serializable {
    private static final long serialVersionUID = 3749283749274288679L;

    @JsonView(DataView.ResponseView.class)
    UUID id;

    @JsonView(DataView.ResponseView.class)
    @NotNull(message = "Organization ID cannot be null")
    UUID organizationId;

    @JsonView(DataView.ResponseView.class)
    @NotNull(message = "Name cannot be null")
    String name;

    @JsonView(DataView.ResponseView.class)
    String description;

    @JsonView(DataView.ResponseView.class)
    @ValidAssignmentRule
    private AssignmentRule userAssignmentRule;

    @JsonView(DataView.ResponseView.class)
    @NotNull(message = "Printer Assignment cannot be null")
    @ValidAssignmentRule
    private AssignmentRule printerAssignmentRule;

    /**
     * Defaults to false when the property is absent from incoming JSON, because Jackson leaves
     * unset properties at their initializer; an explicit null still overrides it.
     */
    @JsonView(DataView.ResponseView.class)
    Boolean enableUnAssignedPrinterAccess = false;
    
    @JsonView(DataView.ResponseView.class)
    Boolean universalAssignment = false;
    
    @JsonView(DataView.ResponseView.class)
    Boolean allowChangingPrinterProperties = false;

    @JsonView({DataView.ResponseView.class, DataView.PrintAssignmentCallHomeView.class})
    PrinterProperties printerProperties;

    /**
     * Written only under the call-home view. It has no default, so it is omitted from the output
     * while it is null.
     */
    @JsonView(DataView.PrintAssignmentCallHomeView.class)
    Boolean retryRequired;
    
    @JsonView(DataView.PrintAssignmentInternalView.class)
    private List<User> users;

    @JsonView({DataView.PrintAssignmentInternalView.class, DataView.PrintAssignmentCallHomeView.class})
    private Set<Printer> printers;
}
