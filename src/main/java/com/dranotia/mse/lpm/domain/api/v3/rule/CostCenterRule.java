package com.dranotia.mse.lpm.domain.api.v3.rule;

import com.dranotia.mse.lpm.domain.api.v3.users.User;

/**
 * CostCenterRule
 */
public class CostCenterRule implements IRule<User>
{
    /**
     * Get cost center value from the passed element
     * @param element instance of the {@link User} entity
     * @return cost center name
     */
    @Override
    public Object get(User element)
    {
        // Declared as Object to fit IRule. A null element throws NullPointerException.
        return element.getCostCenter();
    }

}
