/*
 * Adds a job count to the user model's fields.
 */
package com.dranotia.mse.lpm.domain.api.v3.users;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UserWithJobCount extends User {
    Long jobCount;
}
