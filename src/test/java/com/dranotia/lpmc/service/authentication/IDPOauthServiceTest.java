/*
 * Exercises IDPOauthService against a MockRestServiceServer that answers as the identity provider.
 * Token renewal is posted to /oauth/token and token info is fetched from /oauth/token/info, both
 * under the IDP address on the job ticket. A one-time setup builds a PKCS12 keystore with keytool
 * and publishes its folder, password and aliases as system properties for the code under test.
 * Each test then gets a fresh service whose RestTemplate is bound to the mock server. The last
 * test builds a separate keystore whose key password differs from the store password, and expects
 * loading it to fail.
 */
package com.dranotia.lpmc.service.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.models.configuration.RouteDestination;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.models.job.LocalJobMetadata;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The token checks and renewal against the identity provider, with the client's keystore as the install
 * creates it.
 */
class IDPOauthServiceTest {

    /**
     * Both the identity provider and the server address point here. The mock server intercepts the
     * bound RestTemplate, so nothing needs to listen on this port.
     */
    static final String IDP = "http://127.0.0.1:8090";

    private MockRestServiceServer idp;
    private IDPOauthService service;

    /** A keystore with the client's key pair and secret, made by keytool as the install script does. */
    @BeforeAll
    static void keystore() throws Exception {
        // If keystore.path is already set, that keystore is used and none is generated. The other
        // properties below are then also left as they are.
        if (System.getProperty("keystore.path") != null) {
            return;
        }
        Path dir = Files.createTempDirectory("lpmc-keys");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        String store = dir.resolve("keystore.jks").toString();
        // Creates a 2048-bit RSA key pair under the alias that lpmc.keystore.alias later names, in
        // a store protected by the password that lpmc.lock later names.
        new ProcessBuilder(keytool, "-genkeypair", "-alias", "lpmc", "-keyalg", "RSA", "-keysize", "2048", "-dname",
                "CN=test", "-storetype", "PKCS12", "-keystore", store, "-storepass", "test-lock").start().waitFor();
        // With -importpass, keytool reads the secret and then its confirmation. That is why two
        // lines are written to standard input before the stream is closed.
        Process secret = new ProcessBuilder(keytool, "-importpass", "-alias", "lpmc_client_secret", "-storetype",
                "PKCS12", "-keystore", store, "-storepass", "test-lock").start();
        secret.getOutputStream().write("test-secret\ntest-secret\n".getBytes());
        secret.getOutputStream().close();
        secret.waitFor();
        // These properties are set only after both keytool processes have been waited for.
        System.setProperty("keystore.path", dir.toString());
        System.setProperty("lpmc.lock", "test-lock");
        System.setProperty("lpmc.keystore.alias", "lpmc");
        System.setProperty("lpmc.client", "lpmc");
    }

    @BeforeEach
    void service() {
        RestTemplate restTemplate = new RestTemplate();
        idp = MockRestServiceServer.bindTo(restTemplate).build();
        // The configuration is empty and the second argument is null. The endpoints come from the
        // ticket set below. setRestTemplate must run so that requests reach the mock server.
        service = new IDPOauthService(new LpmcConfiguration(), null);
        service.setRestTemplate(restTemplate);
        JobTicket ticket = new JobTicket();
        ticket.Route = new Route();
        ticket.Route.Destination = new RouteDestination();
        ticket.Route.Destination.IDPAddress = IDP;
        ticket.Route.Destination.ServerAddress = IDP;
        ticket.Metadata = new LocalJobMetadata();
        ticket.Metadata.UserName = "alice";
        service.setTicket(ticket);
    }

    static OauthToken token() {
        OauthToken token = new OauthToken();
        token.access_token = "a1";
        token.token_type = "Bearer";
        token.refresh_token = "r1";
        return token;
    }

    @Test
    void renewalSendsTheClientCredentialsWithTheRefreshToken() {
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "refresh_token");
        form.add("client_id", "lpmc");
        // The expected secret is read from the keystore under its own alias, so the form matches
        // whatever was imported in the setup.
        form.add("client_secret", LocalKeys.getInstance().getClientSecret("lpmc_client_secret"));
        form.add("refresh_token", "r1");
        // The mock checks the URL, the method and the exact form fields, and answers with new
        // access and refresh tokens. verify after the call fails if no such request was made.
        idp.expect(requestTo(IDP + "/oauth/token")).andExpect(method(HttpMethod.POST)).andExpect(content().formData(form))
                .andRespond(withSuccess("{\"access_token\":\"a2\",\"token_type\":\"Bearer\",\"expires_in\":7200,"
                        + "\"refresh_token\":\"r2\"}", MediaType.APPLICATION_JSON));

        OauthToken renewed = service.renewToken(token());

        idp.verify();
        // Both the access token and the refresh token of the result must come from the response,
        // not from the token that was passed in.
        assertEquals(List.of("a2", "r2"), List.of(renewed.access_token, renewed.refresh_token));
    }

    @Test
    void refusedRenewalGivesNoToken() {
        // A 400 with an invalid_grant body must make renewToken return null rather than throw.
        idp.expect(requestTo(IDP + "/oauth/token")).andRespond(withStatus(HttpStatus.BAD_REQUEST)
                .contentType(MediaType.APPLICATION_JSON).body("{\"error\":\"invalid_grant\"}"));

        assertNull(service.renewToken(token()));
    }

    @Test
    void expiredTokenGivesNoTokenInfo() {
        // Token info is fetched with a GET. A 401 for an expired token must yield null, and verify
        // confirms that the request was actually sent.
        idp.expect(requestTo(IDP + "/oauth/token/info")).andExpect(method(HttpMethod.GET))
                .andRespond(withStatus(HttpStatus.UNAUTHORIZED).contentType(MediaType.APPLICATION_JSON)
                        .body("{\"error\":\"token expired\"}"));

        assertNull(service.getTokenInfo(token()));
        idp.verify();
    }

    @Test
    void aKeyThatTheLockCannotRecoverFailsTheKeystoreLoad() throws Exception {
        Path dir = Files.createTempDirectory("lpmc-keys");
        // A JKS store can hold a key password separate from the store password. Here the store
        // opens with the lock while the key is sealed under another password.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "lpmc", "-keyalg",
                "RSA", "-dname", "CN=test", "-storetype", "JKS", "-keystore", dir.resolve("keystore.jks").toString(),
                "-storepass", System.getProperty("lpmc.lock"), "-keypass", "another-lock").start().waitFor();

        // Loading keys from this folder must fail with IllegalStateException, because the lock
        // opens the store but cannot recover the key.
        assertThrows(IllegalStateException.class, () -> LocalKeys.getInstance(dir.toString()));
    }
}
