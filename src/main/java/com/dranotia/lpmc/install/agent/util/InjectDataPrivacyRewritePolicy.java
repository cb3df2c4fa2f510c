package com.dranotia.lpmc.install.agent.util;

import com.dranotia.lpmc.universal.commons.utility.logger.DataPrivacyRewritePolicy;

import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;

/**
 * A Log4j 2 Plugin that creates an instance of the already existing
 * {@link DataPrivacyRewritePolicy} class which provides functionality for
 * rewrite policies that help prevent the logging of Personally Identifiable
 * Information (PII).
 * <p>
 * This plugin injects the data privacy rewrite policy implementation by simply
 * reusing the {@link DataPrivacyRewritePolicy#createPolicy()} method to provide
 * this functionality at application start up time so that log4j2.xml files could
 * more easily make use of or configure rewrite policies.
 *
 */
@Plugin(
    name = "InjectDataPrivacyRewritePolicy",
    category = "Core",
    elementType = "rewritePolicy",
    printObject = true)
public final class InjectDataPrivacyRewritePolicy {
    /**
     * Prevent construction.
     */
    private InjectDataPrivacyRewritePolicy() {
    }

    /**
     * A Log4j 2 Plugin that provides data privacy rewrite policy implementation
     * support.
     *
     * @return An instance of a data privacy rewrite policy.
     */
    @PluginFactory
    public static DataPrivacyRewritePolicy createPolicy() {
        // Log4j calls this factory while building its configuration and uses the plugin name as
        // the element inside a Rewrite appender. The factory takes no attributes, so the element
        // has no settings of its own. Any change to redaction belongs in DataPrivacyRewritePolicy.
        return DataPrivacyRewritePolicy.createPolicy();
    }
}
