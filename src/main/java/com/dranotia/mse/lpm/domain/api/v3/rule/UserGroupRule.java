package com.dranotia.mse.lpm.domain.api.v3.rule;

import com.dranotia.mse.lpm.domain.api.v3.users.User;

/**
 * UserGroupRule
 */
public class UserGroupRule implements IRule<User>
{
    /**
     * Get user group value from the passed element
     * @param element instance of the {@link User} entity
     * @return user group name
     */
    @Override
    public Object get(User element)
    {
        // Declared as Object to fit IRule. A null element throws NullPointerException.
        return element.getUserGroup();
    }
}
