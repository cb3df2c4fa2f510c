package com.dranotia.lpmc.universal.commons.network.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.utility.ProxyUtility;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The proxy the service's calls go through on Linux: the configured web proxy (configuration.json's
 * webProxySettings, as the service publishes them at start) taken apart into host, port and credentials, or none
 * when it is disabled.
 */
class SystemProxyTest {

    @BeforeAll
    static void noSavedProxyLogin(@TempDir final Path dir) {
        System.setProperty("PROXY_CREDS_PATH", dir.resolve("proxycreds").toString());
    }

    @AfterEach
    void noConfiguredProxy() {
        System.clearProperty("WebproxySettings");
        System.clearProperty("IsProxyEnabled");
    }

    @Test
    void theConfiguredWebProxyIsTheLinuxProxy() {
        SystemProxy proxy = configure("{\"webProxySettings\":{\"address\":\"http://carol:pw@10.77.0.1:8888\"}}");

        assertInstanceOf(LinuxSystemProxy.class, proxy);
        assertEquals(List.of("10.77.0.1", "8888", "carol", "pw"),
                Arrays.asList(proxy.getHost(), proxy.getPort(), proxy.getUsername(), proxy.getPassword()));
    }

    @Test
    void addressesWithoutPortOrSchemeAndADisabledProxy() {
        assertEquals("proxy.corp.example:80", hostAndPort(configure("{\"webProxySettings\":{\"address\":\"http://proxy.corp.example/\"}}")));
        assertEquals("proxy.corp.example:443", hostAndPort(configure("{\"webProxySettings\":{\"address\":\"https://proxy.corp.example\"}}")));
        assertEquals("proxy.corp.example:3128", hostAndPort(configure("{\"webProxySettings\":{\"address\":\"proxy.corp.example:3128\"}}")));

        SystemProxy disabled = configure("{\"webProxySettings\":{\"enabled\":false,\"address\":\"http://10.77.0.1:8888\"}}");
        assertNull(disabled.getHost());
        assertNull(disabled.getPort());
    }

    /** The proxy as a request sees it after the service has published this configuration. */
    private static SystemProxy configure(final String configuration) {
        ConfigurationHelper.getInstance().setSystemProperties(LpmcConfiguration.build(configuration));
        SystemProxy proxy = ProxyUtility.getInstance().getOSProxy();
        proxy.resetProxySettings();
        return proxy;
    }

    private static String hostAndPort(final SystemProxy proxy) {
        return proxy.getHost() + ":" + proxy.getPort();
    }
}
