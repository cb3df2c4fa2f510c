/*
 * Adds four nullable role flags, hybrid, cloud, direct print and guest, to the user model.
 */
package com.dranotia.mse.lpm.domain.api.v3.users;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserWithRoleInfo extends User {

    Boolean isHybridUser;
    Boolean isCloudUser;
    Boolean isDirectPrintUser;
    Boolean isGuestUser;

}
