/*
 * Holds one Spring application context in a static field so code outside Spring can look up beans
 * through static methods. Both Spring paths, initialize during context setup and
 * setApplicationContext when the class is also a bean, end in the same assignment.
 */
package com.dranotia.lpmc.util;

import com.dranotia.lpmc.configuration.ConfigurationManager;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The static accessors return null until Spring calls setApplicationContext. Registered as an
 * initializer (META-INF/spring.factories), so the context is set before any bean is created.
 */
public class ApplicationContextUtil implements ApplicationContextAware, ApplicationContextInitializer<ConfigurableApplicationContext> {

  /**
   * Static and shared by every instance, so the latest call to setApplicationContext from any
   * instance decides which context all lookups use.
   */
  private static ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(final ApplicationContext context) throws BeansException {
    this.applicationContext = context;
  }

  @Override
  public void initialize(final ConfigurableApplicationContext context) {
    // Delegating here stores the context during the initializer phase, before beans are requested.
    setApplicationContext(context);
  }

  public static LpmcConfiguration getLpmcConfiguration() {
    LpmcConfiguration config = null;
    if (applicationContext != null) {
      config = applicationContext.getBean(LpmcConfiguration.class);
    }
    return config;
  }

  public static ConfigurationManager getConfigurationManager() {
    ConfigurationManager configManager = null;
    if (applicationContext != null) {
      configManager = applicationContext.getBean(ConfigurationManager.class);
    }
    return configManager;
  }

  /**
   * Returns null only while no context is stored; once one exists, a type with no matching bean
   * makes Spring's getBean throw instead of returning null.
   */
  public static <T> T getBean(Class<T> beanClass) {
    if (applicationContext != null) {
      return applicationContext.getBean(beanClass);
    }
    return null;
  }

}
