/*
 * Aggregate response whose visible parts depend on the active DataView. Documents and policy carry
 * the base Info view, so every InfoWith view includes them. Quota, delegators and schedule policy
 * appear only under views that inherit the matching InfoWith interface.
 */
package com.dranotia.mse.lpm.domain.api.v3.info;

import com.fasterxml.jackson.annotation.JsonView;
import com.dranotia.mse.lpm.domain.api.v3.documents.Document;
import com.dranotia.mse.lpm.domain.api.v3.jview.DataView;
import com.dranotia.mse.lpm.domain.api.v3.policies.LpmOrganizationPolicy;
import com.dranotia.mse.lpm.domain.api.v3.quotas.Usage;
import com.dranotia.mse.lpm.domain.api.v3.users.UserWithJobCount;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Info
{
    @NotNull
    @JsonView(DataView.InfoWithoutDelegateQuotaSchedulePolicyView.class)
    public List<Document> documents;

    @JsonView(DataView.InfoWithQuotaView.class)
    public Usage quota;

    @JsonView(DataView.InfoWithDelegateView.class)
    public List<UserWithJobCount> delegators;

    @NotNull
    @JsonView(DataView.InfoWithoutDelegateQuotaSchedulePolicyView.class)
    public LpmOrganizationPolicy policy;

    /**
     * Shown only under InfoWithSchedulePolicyView or a subinterface of it, such as
     * InfoWithQuotaDelegateSchedulePolicyView.
     */
    @JsonView(DataView.InfoWithSchedulePolicyView.class)
    public SchedulePolicyInfo schedulePolicy;

}
