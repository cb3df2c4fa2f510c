/*
 * Drains LocalJobManager's authenticating queue on a worker thread, checking each job's token
 * before moving the job to the active queue. It makes sure ActiveJobsListener is running, both at
 * startup and after each job is queued, because that listener stops itself when idle. Jobs whose
 * file no longer exists are dropped. If the token server cannot be reached, the job is queued with
 * no token. The loop stops as soon as the authenticating queue is empty.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.service.authentication.TokenHandler;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;
import com.dranotia.lpmc.universal.commons.network.authentication.TokenInfo;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.ResourceAccessException;

/**
 * This class is responsible for validating the authentication of waiting jobs and handing them to the active jobs listener
 */
@Component
public class AuthenticatingJobsListener implements Runnable{
    private static final Logger LOGGER = LogManager.getLogger();
    public static final int AUTHENTICATING_JOB_PAUSE_INTERVAL = 1000;
    private Thread worker;
    private final ActiveJobsListener activeJobsListener;

    public AuthenticatingJobsListener(ActiveJobsListener activeJobsListener) {
        this.activeJobsListener = activeJobsListener;
    }

    public void start() {
        worker = new Thread(this);
        worker.start();
    }

    public void stop() {
        try {
            worker.interrupt();
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void run() {
        LOGGER.info("Started AuthenticatingJobsListener");
        try {
            // The listener is (re)started when it has never run, its thread has finished, or its
            // thread is flagged as interrupted.
            if (activeJobsListener.getWorker() == null || !activeJobsListener.getWorker().isAlive() || activeJobsListener.getWorker().isInterrupted()) {
                activeJobsListener.start();
            }
            while (!worker.isInterrupted()) {
                final JobTicket ticket = LocalJobManager.getInstance().getFirstAuthenticatingJob();
                if (ticket != null) {
                    // The job is removed before authentication, so a job whose check throws is not
                    // picked up again after the restart in the catch block.
                    LocalJobManager.getInstance().removeAuthenticatingJob(ticket);
                    if (jobExists(ticket.JobPath)) {
                        authenticateAndProcess(ticket);
                    }
                } else {
                    LOGGER.debug("No authenticating jobs found, stopping...");
                    // Unlike ActiveJobsListener there is no grace period: one empty poll
                    // interrupts this thread and ends the loop.
                    stop();
                }
            }
        } catch(Exception e) {
            LOGGER.error("AuthenticatingJobsListener:Exception in run encountered.", e);
            // Failures other than an interrupt wait one second, interrupt this thread and start a
            // new worker, which resumes with the next queued job.
            if(!worker.isInterrupted()) {
                pause();
                stop();
                start();
            }
        }
    }

    private void authenticateAndProcess(JobTicket ticket) {
        LOGGER.info("Checking if authentication required for job: {}", ticket.Id);
        // Set before the job's first lines that name the user, so the log redacts the name.
        System.setProperty("lpmc.user.name", ticket.Metadata.UserName);
        try {
            TokenHandler tokenHandler = new TokenHandler();
            // Whenever validateToken invokes this callback with a TokenInfo, the job is moved to
            // the active queue through the same path as the offline case.
            tokenHandler.validateToken(ticket, (tokenInfo) -> {
                return logAndAddToActiveJob(tokenInfo, ticket);
            });
        } catch (Exception e) {
            if(e instanceof ResourceAccessException || e instanceof HttpServerErrorException) { //Server unreachable: queue the job without a token
                logAndAddToActiveJob(null, ticket);
            } else {
                // Other exceptions reach run's catch block, which restarts the worker.
                throw e;
            }
        }
    }

    /**
     * A null tokenInfo is logged as a failure, but the job is still queued as active. The method
     * returns true in every case, and that value is the callback's result.
     */
    private Boolean logAndAddToActiveJob(TokenInfo tokenInfo, JobTicket ticket) {
        if(tokenInfo != null) {
            LOGGER.info("User {} authenticated successfully", ticket.Metadata.UserName);
        } else {
            LOGGER.warn("Authentication failed for user {}", ticket.Metadata.UserName);
        }
        LocalJobManager.getInstance().addActiveJob(ticket);
        // This check is repeated here because the active listener may have stopped itself while
        // this job was being authenticated.
        if(activeJobsListener.getWorker() == null || !activeJobsListener.getWorker().isAlive() || activeJobsListener.getWorker().isInterrupted()) {
            activeJobsListener.start();
        }
        return true;
    }

    private boolean jobExists(String jobPath) {
        return new File(jobPath).exists();
    }

    private void pause() {
        try {
            Thread.sleep(AUTHENTICATING_JOB_PAUSE_INTERVAL);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public Thread getWorker() {
        return worker;
    }

    public void setWorker(Thread worker) {
        this.worker = worker;
    }

}
