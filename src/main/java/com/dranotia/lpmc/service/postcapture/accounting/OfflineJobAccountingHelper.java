package com.dranotia.lpmc.service.postcapture.accounting;

import com.dranotia.lpmc.job.UserJob;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.network.authentication.OauthToken;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenCache;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;
import com.dranotia.lpmc.util.ApplicationContextUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class for launching the offline job accounting tasks for each user.
 */
public final class OfflineJobAccountingHelper
{
    /**
     * the static Logger instance
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * ExecutorService to execute the tasks.
     * Only a single concurrent operation is allowed.
     */
    private static final ExecutorService SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Private constructor.
     */
    private OfflineJobAccountingHelper()
    {
        // Intentionally Empty
    }

    /**
     * Helper method for execution of offline job accounting.
     * A task is submitted for each user with a cached token and token info.
     */
    public static void syncOfflineAccountingData()
    {
        LpmcConfiguration configuration =
                ApplicationContextUtil.getLpmcConfiguration();

        final boolean isRoaming = "Roaming".equalsIgnoreCase(configuration.getUserFolderDirectoryMode());
        UserJob userJob = new UserJob();

        userJob.forEach(user -> {
            final String userName = user.getUserName();
            TokenInfo tokenInfo = TokenCache.getInstance().getTokenInfo(userName, isRoaming);
            OauthToken token = TokenCache.getInstance().getToken(userName, isRoaming);

            if(token != null && tokenInfo != null)
            {
                final Future<?> result = SINGLE_THREAD_EXECUTOR.submit(
                        new OfflineJobAccountingService(token,
                                tokenInfo,
                                userName,
                                configuration.getServerSettings().getCpmServerUrl()));
                // Runs after the task above on the single thread, so get() does not wait on later work.
                SINGLE_THREAD_EXECUTOR.execute(() -> logFailure(userName, result));
            }
        });

        LOGGER.info("Syncing Offline Data");
    }

    /**
     * Logs the failure of a completed offline job accounting task, if any.
     */
    private static void logFailure(final String userName, final Future<?> result)
    {
        try
        {
            result.get();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (ExecutionException e)
        {
            LOGGER.error("Offline job accounting failed for user " + userName, e.getCause());
        }
    }
}
