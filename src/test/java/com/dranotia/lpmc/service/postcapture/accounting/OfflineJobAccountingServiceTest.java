/*
 * Runs OfflineJobAccountingService over a per-user offline folder holding two stored accounting
 * files, and checks what it posts. The file ending in _TU_analytics goes first, alone, in a bulk
 * post to the organization's jobs/bulk endpoint. The other file follows in a second post with
 * isTrueUp=false. Each post carries the user's bearer token and the owner's identity or
 * organization. The factory hands out a template bound to the mock server, and
 * EncryptedFileHandler.decrypt is mocked to copy a file's bytes unchanged. Once both posts are
 * accepted, both files must be gone.
 */
package com.dranotia.lpmc.service.postcapture.accounting;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;

import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.network.crypto.EncryptedFileHandler;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.test.web.client.MockRestServiceServer;

/**
 * Syncing the accounting kept while the server could not be reached: the printer's true-up records first, then
 * the client's own, each batch in one bulk post under the signed-in user, and the files go once it is accepted.
 */
class OfflineJobAccountingServiceTest {

    private static final String SERVER = "http://cpm.example";

    @TempDir
    Path dir;

    @Test
    void trueUpRecordsGoFirstThenTheClientsOwnAndAcceptedFilesAreDeleted() throws Exception {
        // The files sit under the job path, then the user name, then DirectPrint/offline.
        Path offline = Files.createDirectories(dir.resolve("alice/DirectPrint/offline"));
        // The _TU_ part of the name marks a true-up record. The mock server checks expectations in
        // order, so this record must be sent before the other.
        Path trueUp = Files.writeString(offline.resolve("job1_TU_analytics"), "{\"type\":\"offlinePrint\",\"totalImpressions\":4}");
        Path own = Files.writeString(offline.resolve("job2_analytics"), "{\"type\":\"offlinePrint\",\"totalImpressions\":1}");
        OauthToken token = new OauthToken();
        token.access_token = "alice-token";
        TokenInfo owner = new TokenInfo();
        owner.resource_owner_id = UUID.randomUUID().toString();
        owner.resource_owner_organization_id = UUID.randomUUID().toString();
        String jobs = SERVER + "/print-management-service/v3.0/organizations/" + owner.resource_owner_organization_id + "/jobs/bulk";

        ProxyRestTemplate restTemplate = new ProxyRestTemplate();
        MockRestServiceServer server = MockRestServiceServer.bindTo(restTemplate).build();
        // First post: no query string, one record, and the owner's identity id added to the record
        // even though the file had none.
        server.expect(requestTo(jobs)).andExpect(method(HttpMethod.POST))
                .andExpect(header("Authorization", "Bearer alice-token"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].totalImpressions").value(4))
                .andExpect(jsonPath("$[0].identityId").value(owner.resource_owner_id))
                .andRespond(withStatus(HttpStatus.ACCEPTED));
        // Second post: isTrueUp=false, with the organization id filled in from the owner.
        server.expect(requestTo(jobs + "?isTrueUp=false"))
                .andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].totalImpressions").value(1))
                .andExpect(jsonPath("$[0].organizationId").value(owner.resource_owner_organization_id))
                .andRespond(withStatus(HttpStatus.ACCEPTED));

        RestTemplateFactory factory = mock(RestTemplateFactory.class);
        when(factory.getProxyRestTemplate(anyString())).thenReturn(restTemplate);
        // setProperty returns the previous value, which the finally block restores, or clears if
        // there was none.
        String jobPath = System.setProperty("LPMC_JOB_PATH", dir.toString());
        try (MockedStatic<RestTemplateFactory> factories = mockStatic(RestTemplateFactory.class);
             MockedStatic<LocalKeys> localKeys = mockStatic(LocalKeys.class);
             MockedStatic<EncryptedFileHandler> encryptedFileHandler = mockStatic(EncryptedFileHandler.class)) {
            factories.when(RestTemplateFactory::getInstance).thenReturn(factory);
            localKeys.when(LocalKeys::getInstance).thenReturn(mock(LocalKeys.class));
            // decrypt writes the file's raw bytes to the given stream, so the service reads the
            // JSON exactly as written.
            encryptedFileHandler.when(() -> EncryptedFileHandler.decrypt(anyString(), any(OutputStream.class), any()))
                    .thenAnswer(call -> {
                        call.getArgument(1, OutputStream.class).write(Files.readAllBytes(Path.of(call.getArgument(0, String.class))));
                        return null;
                    });

            // run is called directly on this thread, so every post and deletion is done when it
            // returns.
            new OfflineJobAccountingService(token, owner, "alice", SERVER).run();
        } finally {
            if (jobPath == null) {
                System.clearProperty("LPMC_JOB_PATH");
            } else {
                System.setProperty("LPMC_JOB_PATH", jobPath);
            }
        }

        // Fails if either expected post was not made. Only after that are the deletions checked.
        server.verify();
        assertFalse(Files.exists(trueUp));
        assertFalse(Files.exists(own));
    }
}
