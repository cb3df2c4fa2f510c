/*
 * Configures the embedded Tomcat server that Spring Boot builds so that the REST listener serves
 * HTTPS on the port from LpmcConfiguration. Spring calls customize once on the factory. It binds
 * the server to loopback unless the Hybrid or Direct profile is active, then registers a connector
 * customizer that runs later, when Tomcat creates the connector. That customizer reads the
 * keystore file, alias and password from the LocalKeys singleton and applies them both as
 * connector properties and through an SSLHostConfig.
 */
package com.dranotia.lpmc.configuration;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.apache.coyote.http11.Http11NioProtocol;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * Set the parameters for REST server to work with TLS
 */
@Component
public class ServerCustomizer implements WebServerFactoryCustomizer<TomcatServletWebServerFactory>
{
    private static final Logger LOGGER = LogManager.getLogger();
    private final LpmcConfiguration config;
    private final Environment environment;

    public ServerCustomizer(final LpmcConfiguration config,  final Environment environment)
    {
        this.config=config;
        this.environment = environment;
    }

    @Override
    public void customize(final TomcatServletWebServerFactory factory)
    {
        // The port is read once, while customize runs, and captured by the connector lambda below,
        // so later changes to the configuration do not reach the connector.
        int port=config.getListenerPortSettings().getUniversalServicePort();

        // use the local loopback address unless the Hybrid or Direct profile is active
        if (Arrays.stream(environment.getActiveProfiles())
                .noneMatch(activeProfile ->
                        activeProfile.equals("Hybrid") || activeProfile.equals("Direct")))
        {
            factory.setAddress(InetAddress.getLoopbackAddress());
        }

        // This lambda runs when Tomcat builds its connector, not now, so LocalKeys must be ready
        // by server start rather than by bean creation.
        factory.addConnectorCustomizers( connector -> {
            LocalKeys localKeys = LocalKeys.getInstance();
            connector.setPort(port);
            connector.setSecure(true);
            connector.setScheme("https");
            connector.setProperty("keyAlias", localKeys.getKeystoreAlias());
            connector.setProperty("keystorePass", localKeys.getKeystorePassword());
            File keystore = localKeys.getKeystoreFile();
            // An absolute path keeps the keystore location independent of the process working
            // directory.
            connector.setProperty("keystoreFile", keystore.getAbsolutePath());
            // With clientAuth false, clients are not asked for certificates; only the server
            // presents one.
            connector.setProperty("clientAuth", "false");
            connector.setProperty("sslProtocol", "TLS");
            connector.setProperty("SSLEnabled", "true");

            // The cast throws ClassCastException if the factory uses a protocol handler other than
            // Http11NioProtocol.
            Http11NioProtocol protocolHandler = (Http11NioProtocol) connector.getProtocolHandler();
            protocolHandler.setSSLEnabled(true);

            // The same keystore, password and alias are supplied again through an SSLHostConfig
            // holding one RSA certificate, read as a JKS store.
            SSLHostConfig sslHostConfig = new SSLHostConfig();
            SSLHostConfigCertificate sslHostConfigCertificate = new SSLHostConfigCertificate(sslHostConfig,
                    SSLHostConfigCertificate.Type.RSA);
            sslHostConfigCertificate.setCertificateKeystoreFile(keystore.getAbsolutePath());
            sslHostConfigCertificate.setCertificateKeystorePassword(localKeys.getKeystorePassword());
            sslHostConfigCertificate.setCertificateKeystoreType("JKS");
            sslHostConfigCertificate.setCertificateKeyAlias(localKeys.getKeystoreAlias());
            sslHostConfig.addCertificate(sslHostConfigCertificate);
            connector.addSslHostConfig(sslHostConfig);

            LOGGER.info("Configured REST Server on port {}",port);
        });
    }
}
