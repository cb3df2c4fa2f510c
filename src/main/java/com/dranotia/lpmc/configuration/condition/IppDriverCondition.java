/*
 * Spring condition that matches only when the configured driver name is exactly the Microsoft IPP
 * Class Driver string, so beans guarded by it load only for that driver.
 */
package com.dranotia.lpmc.configuration.condition;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Class to trigger if configuration is Ipp Driver.
 */
public class IppDriverCondition implements Condition
{
    @Override
    public boolean matches(final ConditionContext context, @NotNull final AnnotatedTypeMetadata metadata)
    {
        // Throws NullPointerException if the context has no bean factory.
        ConfigurableListableBeanFactory beanFactory =
                Objects.requireNonNull(context.getBeanFactory());
        LpmcConfiguration config = beanFactory.getBean(LpmcConfiguration.class);
        // The comparison is case-sensitive, and a null driver name gives false rather than an
        // exception.
        return "Microsoft IPP Class Driver".equals(config.getDriverName());
    }
}
