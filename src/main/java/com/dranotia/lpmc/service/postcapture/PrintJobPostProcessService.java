/*
 * Default post-processing shared by job submission services that supply their own logger. Before a
 * job is submitted, its stored print options are compared with the printer properties chosen for
 * it. When any option differs, the printer's options are late-bound into the job metadata. Invalid
 * properties, missing metadata and parse errors all count as not requiring late binding, so the
 * job is then submitted unchanged.
 */
package com.dranotia.lpmc.service.postcapture;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dranotia.lpmc.service.jobcapture.LateBindHelper;
import com.dranotia.lpmc.service.web.printrelease.LateBinding;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;
import com.dranotia.mse.lpm.domain.api.v3.documents.options.PrintOption;
import com.dranotia.mse.lpm.latebinding.ResponseOption;

import java.util.List;

import org.apache.logging.log4j.Logger;

public interface PrintJobPostProcessService {

    Logger getLogger();

    default void preProcessJobFileBeforeSubmitting(JobTicket ticket, PrinterProperties printerProperties) {
        // Late binding is only attempted when a difference was found. The requested options are
        // derived from the printer properties and applied to both the job metadata and the ticket
        // metadata.
        if (checkIfLateBindRequired(ticket, printerProperties)) {
            List<ResponseOption> lateBindOptions = LateBindHelper.getRequestedOptionsFromPrinterProperties(printerProperties);

            LateBinding lateBinding = new LateBinding();
            lateBinding.setRequestedOptions(lateBindOptions);
            LateBindHelper.performLateBinding(lateBinding, ticket.JobMetadata.metadata, ticket.Metadata, true);
        }
    }

    /**
     * Reads the print options from job metadata and compares them with the printer properties.
     *
     * @return true if any of the print options from job metadata differs from the printer properties values,
     * otherwise false..
     */
    default boolean checkIfLateBindRequired(final JobTicket ticket, final PrinterProperties printerProperties) {
        boolean isLateBindRequired = false;
        // Every property the switch reads must be non-null, otherwise the comparison would fail
        // with a null dereference.
        if (!isPrinterPropertiesValid(printerProperties)) {
            getLogger().error("checkIfLateBindRequired: Printer Properties is not set.");
            return false;
        }
        try {
            if (ticket.JobMetadata != null) {
                final var metadata = ticket.JobMetadata.metadata;
                final var objectMapper = new ObjectMapper();
                final var options = objectMapper.readValue(metadata.withArray("options").toString(), new TypeReference<List<PrintOption>>() {
                });

                if (options != null && !options.isEmpty()) {
                    for (PrintOption printOption : options) {
                        // Option types match case-insensitively. Unknown types leave the flag
                        // unchanged, so they never trigger late binding on their own.
                        switch (printOption.getType().toLowerCase()) {
                            case "color":
                                // Color compares a boolean option with whether the printer output
                                // is "Color". For example, value "true" against output
                                // "Monochrome" gives true versus false, so late binding is
                                // required.
                                isLateBindRequired = !Boolean.valueOf(printOption.value).equals(printerProperties.getColor().outputValue().equalsIgnoreCase("Color"));
                                break;
                            case "duplex":
                                isLateBindRequired = !printOption.value.equalsIgnoreCase(printerProperties.getDuplex().outputValue());
                                break;
                            case "copies":
                                // A non-numeric copies value makes Integer.valueOf throw. The
                                // catch below turns that into false.
                                isLateBindRequired = !Integer.valueOf(printOption.value).equals(printerProperties.getCopies());
                                break;
                            case "staple":
                                isLateBindRequired = !printOption.value.equalsIgnoreCase(printerProperties.getStaple().outputValue());
                                break;
                            case "holepunch":
                                isLateBindRequired = !printOption.value.equalsIgnoreCase(printerProperties.getHolePunch().outputValue());
                                break;
                        }

                        // The loop stops at the first mismatch, so later matching options cannot
                        // reset the flag to false.
                        if (isLateBindRequired) {
                            break;
                        }
                    }
                } else {
                    getLogger().info("checkIfLateBindRequired: No print options found in job metadata.");
                }

            }
        } catch (Exception e) {
            getLogger().error("checkIfLateBindRequired: Failed to read print options - {}", e.getMessage());
            return false;
        }
        return isLateBindRequired;
    }

    /**
     * Private interface helper that requires the properties object and all five properties
     * compared above to be present.
     */
    private boolean isPrinterPropertiesValid(PrinterProperties printerProperties) {
        return printerProperties != null
                && printerProperties.getDuplex() != null
                && printerProperties.getColor() != null
                && printerProperties.getStaple() != null
                && printerProperties.getHolePunch() != null
                && printerProperties.getCopies() != null;
    }

}
