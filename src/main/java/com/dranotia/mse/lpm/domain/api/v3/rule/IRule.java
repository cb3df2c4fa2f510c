package com.dranotia.mse.lpm.domain.api.v3.rule;

/**
 * IRule
 * A generic functional interface to obtain a rule field value from the specified entity.
 * Each field (i.e. "department" or "user_group") has its own implementation class.
 *
 * @param <T> generic entity class.
 */
@FunctionalInterface
public interface IRule<T>
{
    /**
     * Returns the value that this rule's field reads from one element.
     */
    Object get(T element);
}
