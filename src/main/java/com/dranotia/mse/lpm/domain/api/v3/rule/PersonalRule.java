package com.dranotia.mse.lpm.domain.api.v3.rule;

import com.dranotia.mse.lpm.domain.api.v3.users.User;

/**
 * PersonalRule
 */
public class PersonalRule implements IRule<User>
{
    /**
     * Get identity id (identifier) value from the passed element
     * @param element instance of the {@link User} entity
     * @return user's identifier
     */
    @Override
    public Object get(User element)
    {
        // Declared as Object to fit IRule. A null element throws NullPointerException.
        return element.getIdentityId();
    }
}
