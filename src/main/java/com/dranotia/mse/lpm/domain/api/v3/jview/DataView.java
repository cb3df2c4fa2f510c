/*
 * Marker interfaces used as Jackson JsonView classes. A field tagged with a view is written when
 * the active view is that interface or any subinterface of it, so the inheritance tree decides
 * which fields each view exposes.
 */
package com.dranotia.mse.lpm.domain.api.v3.jview;

public class DataView {
    public interface BaseView {
    }

    public interface RequestView extends BaseView {
    }

    public interface ResponseView extends BaseView {
    }

    public interface ResponseWithFileLinkView extends ResponseView {
    }

    public interface WithJobView {
    }

    public interface BulkUpdateView {
    }

    public interface InfoDocumentResponseView extends ResponseView {
    }

    /**
     * Base of the Info view family. Every InfoWith view extends it, so fields tagged with it show
     * in all of them. Fields tagged with a specific InfoWith view show only in views that inherit
     * that one.
     */
    public interface InfoWithoutDelegateQuotaSchedulePolicyView extends InfoDocumentResponseView {
    }

    public interface InfoWithDelegateView extends InfoWithoutDelegateQuotaSchedulePolicyView {
    }

    public interface InfoWithQuotaView extends InfoWithoutDelegateQuotaSchedulePolicyView {
    }

    public interface InfoWithSchedulePolicyView extends InfoWithoutDelegateQuotaSchedulePolicyView {
    }

    public interface InfoWithDelegateQuotaView extends InfoWithQuotaView, InfoWithDelegateView {
    }

    public interface InfoWithDelegateSchedulePolicyView extends InfoWithDelegateView, InfoWithSchedulePolicyView {
    }

    public interface InfoWithQuotaSchedulePolicyView extends InfoWithQuotaView, InfoWithSchedulePolicyView {
    }

    /**
     * Inherits all three optional Info views, so an Info serialized with it includes quota,
     * delegators and schedule policy as well as documents and policy.
     */
    public interface InfoWithQuotaDelegateSchedulePolicyView extends InfoWithQuotaView, InfoWithDelegateView, InfoWithSchedulePolicyView {
    }

    public interface QuotaDefinitionWithId {
    }

    public interface WithQuotaView extends QuotaDefinitionWithId {
    }

    public interface PrintPolicyWithId {
    }

    public interface WithPrintPolicyView extends PrintPolicyWithId {
    }

    public interface DirectPrintDefinitionWithId {
    }

    public interface WithDirectPrintDefinitionView extends DirectPrintDefinitionWithId {
    }

    public interface ThinClientDetailsWithId {
    }

    public interface WithThinClientDetailsView extends ThinClientDetailsWithId {
    }

    public interface ClientPolicyWithId {
    }

    public interface WithClientPolicyView extends ClientPolicyWithId {
    }

    public interface PrintAssignmentInternalView extends ResponseView {
    }

    public interface PrintAssignmentCallHomeView extends ResponseView {
    }

}
