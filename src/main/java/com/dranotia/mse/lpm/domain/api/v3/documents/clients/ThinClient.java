/*
 * Empty abstract root that storage clients extend; it holds no state.
 */
package com.dranotia.mse.lpm.domain.api.v3.documents.clients;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public abstract class ThinClient {

}
