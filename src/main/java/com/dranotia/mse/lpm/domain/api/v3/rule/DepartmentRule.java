package com.dranotia.mse.lpm.domain.api.v3.rule;

import com.dranotia.mse.lpm.domain.api.v3.users.User;

/**
 * DepartmentRule
 */
public class DepartmentRule implements IRule<User>
{
    /**
     * Get department value from the passed element
     * @param element instance of the {@link User} entity
     * @return department name
     */
    @Override
    public Object get(User element)
    {
        // Declared as Object to fit IRule. A null element throws NullPointerException.
        return element.getDepartment();
    }
}
