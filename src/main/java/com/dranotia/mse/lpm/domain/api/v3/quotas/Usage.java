/*
 * Holds remaining and quota amounts for total and color printing as nullable Doubles.
 */
package com.dranotia.mse.lpm.domain.api.v3.quotas;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Usage {
    Double totalRemaining;
    Double colorRemaining;
    Double totalQuota;
    Double colorQuota;
}
