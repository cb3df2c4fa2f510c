/*
 * Runs JobHandler.getJobs with its collaborators mocked and records the server requests it makes.
 * Each JobRequestCommand the handler constructs answers getJob by appending the passed processor's
 * job type to requested, so the tests can assert the order of the requests. Only a GET_JOBS
 * request returns something, the listedJobs of the test; every other request returns null. Every
 * constructed UserJob reports the user alice and calls its forEach consumer once with itself.
 * setUp opens all static and construction mocks and tearDown closes them, so each test starts from
 * fresh registrations.
 */
package com.dranotia.lpmc.update.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.authentication.AppTokenInfoDetails;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.universal.commons.utility.ConfigurationHelper;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.command.ApplicationTokenCommand;
import com.dranotia.lpmc.update.command.JobRequestCommand;
import com.dranotia.lpmc.update.userapp.NotificationUtil;
import com.dranotia.lpmc.util.ClientUtil;
import com.dranotia.mse.lpm.domain.api.v1.client.JobType;
import com.dranotia.mse.lpm.domain.api.v3.documents.clients.LpmcPrintReleaseClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;

/**
 * A call-home run for alice, whose token names her organization: the jobs the server lists and the
 * requests they lead to, each recorded by its job type.
 */
class JobHandlerTest {

    final OSUtility osUtility = mock(OSUtility.class);
    final NotificationUtil notifications = mock(NotificationUtil.class);
    final TokenCache tokenCache = mock(TokenCache.class);
    /**
     * Filled in call order by the getJob answer set up in setUp and compared whole in the
     * assertions.
     */
    final List<JobType> requested = new ArrayList<>();
    /**
     * Set by each test before getJobs; the third test leaves it null because no request is
     * expected at all.
     */
    List<String> listedJobs;
    /**
     * Kept so tearDown can close each static mock; Mockito refuses a second mockStatic of a class
     * that is still registered on the same thread, so the next setUp would fail.
     */
    final List<MockedStatic<?>> statics = new ArrayList<>();
    MockedConstruction<UserJob> userJobs;
    MockedConstruction<JobRequestCommand> jobRequests;
    JobHandler jobHandler;

    @BeforeEach
    void setUp() throws Exception {
        MockedStatic<OSUtility> osUtilityStatic = mockStatic(OSUtility.class);
        osUtilityStatic.when(OSUtility::getInstance).thenReturn(osUtility);
        MockedStatic<NotificationUtil> notificationStatic = mockStatic(NotificationUtil.class);
        notificationStatic.when(NotificationUtil::getInstance).thenReturn(notifications);
        MockedStatic<TokenCache> tokenCacheStatic = mockStatic(TokenCache.class);
        tokenCacheStatic.when(TokenCache::getInstance).thenReturn(tokenCache);
        MockedStatic<ConfigurationHelper> configurationStatic = mockStatic(ConfigurationHelper.class);
        configurationStatic.when(ConfigurationHelper::getInstance).thenReturn(mock(ConfigurationHelper.class));
        MockedStatic<ClientUtil> clientStatic = mockStatic(ClientUtil.class);
        clientStatic.when(ClientUtil::getClientInfo).thenReturn(new LpmcPrintReleaseClient());
        statics.addAll(List.of(osUtilityStatic, notificationStatic, tokenCacheStatic, configurationStatic, clientStatic));
        TokenInfo alice = new TokenInfo();
        // The organization id comes from alice's token info; the third test replaces this answer
        // with null.
        alice.resource_owner_organization_id = UUID.randomUUID().toString();
        when(tokenCache.getTokenInfo("alice", false)).thenReturn(alice);

        // Each UserJob the handler creates reports alice, and its forEach hands the given consumer
        // the job itself, so the per-user work runs once, for alice.
        userJobs = mockConstruction(UserJob.class, (userJob, context) -> {
            when(userJob.getUserName()).thenReturn("alice");
            doAnswer(call -> {
                call.<Consumer<UserJob>>getArgument(0).accept(userJob);
                return null;
            }).when(userJob).forEach(any());
        });
        // Each command records the job type of the JobProcessor it is given, so the list shows
        // which processors reached the server and in what order.
        jobRequests = mockConstruction(JobRequestCommand.class, (command, context) ->
                when(command.getJob(any())).thenAnswer(call -> {
                    JobType jobType = call.<JobProcessor>getArgument(0).getJobType();
                    requested.add(jobType);
                    // Only the GET_JOBS request returns the listing; GET_CONFIG and UPDATE_CLIENT
                    // requests get null.
                    return jobType == JobType.GET_JOBS ? listedJobs : null;
                }));

        ApplicationTokenCommand applicationToken = mock(ApplicationTokenCommand.class);
        when(applicationToken.getToken()).thenReturn("app-token");
        when(applicationToken.getTokenInfo("app-token")).thenReturn(new AppTokenInfoDetails());
        // The config and update processors are mocks with only getJobType stubbed, so the getJob
        // answer can tell them apart; GetJobsProcessor is a real instance, whose type the tests
        // expect to be GET_JOBS.
        GetConfigJobProcessor getConfig = mock(GetConfigJobProcessor.class);
        when(getConfig.getJobType()).thenReturn(JobType.GET_CONFIG);
        UpdateClientJobProcessor updateClient = mock(UpdateClientJobProcessor.class);
        when(updateClient.getJobType()).thenReturn(JobType.UPDATE_CLIENT);
        jobHandler = new JobHandler(applicationToken, new GetJobsProcessor(), getConfig, updateClient, mock(LpmcConfiguration.class));
    }

    @AfterEach
    void tearDown() {
        // Construction mocks are closed before the static mocks, in the reverse order of setUp.
        jobRequests.close();
        userJobs.close();
        statics.forEach(MockedStatic::close);
    }

    @Test
    void everyOtherListedJobFetchesTheConfigurationAndTheUpdateIsFetchedOnceAtTheEnd() throws Exception {
        // Two jobs of each type, interleaved.
        listedJobs = List.of("UPDATE_CLIENT", "GET_CONFIG", "UPDATE_CLIENT", "GET_CONFIG");

        jobHandler.getJobs(null);

        // One listing request, one GET_CONFIG request for each listed GET_CONFIG, and a single
        // UPDATE_CLIENT request at the end, although UPDATE_CLIENT was listed twice.
        assertEquals(List.of(JobType.GET_JOBS, JobType.GET_CONFIG, JobType.GET_CONFIG, JobType.UPDATE_CLIENT), requested);
        // isManualUpdate is not stubbed here, so the mock returns false and no notice is expected.
        verify(notifications, never()).showNoUpdateNotification(any());
    }

    @Test
    void aManualCheckWithoutAnUpdateTellsTheUser() throws Exception {
        listedJobs = List.of("GET_CONFIG");
        // The check counts as manual, which is the case where the user should hear that no update
        // came.
        when(osUtility.isManualUpdate()).thenReturn(true);

        jobHandler.getJobs("alice");

        // Only GET_CONFIG was listed, so no UPDATE_CLIENT request follows the configuration.
        assertEquals(List.of(JobType.GET_JOBS, JobType.GET_CONFIG), requested);
        // The notice goes to the user name that was passed to getJobs.
        verify(notifications).showNoUpdateNotification("alice");
    }

    @Test
    void withoutASignedInUserThereIsNoOrganizationToAsk() throws Exception {
        // Without token info for alice, the handler has no organization id to put in a request.
        when(tokenCache.getTokenInfo("alice", false)).thenReturn(null);

        jobHandler.getJobs(null);

        // Not even the GET_JOBS listing is sent: no JobRequestCommand is constructed.
        assertEquals(List.of(), jobRequests.constructed());
    }
}
