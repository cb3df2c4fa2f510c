/*
 * Keeps handing the job at the head of LocalJobManager's active queue to CapturedJobHandler on its
 * own worker thread, polling about once a second. It remembers the id of the last job it handed
 * over, so a job that is still queued is waited on and not handed over twice. Jobs whose file is
 * gone are removed from the queue instead of being handled. After about 30 empty polls in a row
 * the thread interrupts itself. AuthenticatingJobsListener starts it again when new work arrives.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.job.LocalJobManager;
import com.dranotia.lpmc.universal.commons.models.job.JobTicket;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for providing any valid jobs to the CapturedJobHandler
 */
@Component
public class ActiveJobsListener implements Runnable{
    private static final Logger LOGGER = LogManager.getLogger();
    public static final int ACTIVE_JOB_PAUSE_INTERVAL = 1000;
    /**
     * With a pause of 1000 ms, 30 empty polls keep the thread idle for about 30 × 1000 ms = 30
     * seconds before it stops.
     */
    public static final int MAX_WAIT_FOR_ACTIVE_JOB_COUNTER = 30;
    /**
     * Id of the last ticket handed over; a queue head with this id only causes a pause, until the
     * head changes or setCurrentActiveJob replaces the value.
     */
    private String currentActiveJob;
    private Thread worker;
    private final CapturedJobHandler capturedJobHandler;

    public ActiveJobsListener(@Lazy final CapturedJobHandler capturedJobHandler) {
        this.capturedJobHandler = capturedJobHandler;
    }

    public void start() {
        worker = new Thread(this);
        worker.start();
    }

    public void stop() {
        try {
            worker.interrupt();
        } catch(Exception e) {
            LOGGER.error(e);
        }
    }

    @Override
    public void run() {
        int counter = 0;
        LOGGER.info("Started ActiveJobsListener");
        try {
            while(!worker.isInterrupted()) {
                final JobTicket ticket = LocalJobManager.getInstance().getFirstActiveJob();
                if (ticket != null) {
                    counter = 0; //Reset the 'waiting for new job' counter
                    // The same id is still at the head, so the handler has not yet taken it off
                    // the queue.
                    if(ticket.Id.equals(currentActiveJob)) {
                        LOGGER.debug("Current Active job is still processing...");
                        pause();
                    }
                    else {
                        currentActiveJob = ticket.Id;
                        if(jobExists(ticket.JobPath)) {
                            LOGGER.info("Got an active Job....");
                            // Runs synchronously on this thread, and there is no pause afterwards,
                            // so the loop checks the queue head again at once.
                            capturedJobHandler.handleCapturedJob(ticket);
                        } else {
                            LOGGER.info("Job already deleted. Removing from activeJobs: {}", ticket.Id);
                            LocalJobManager.getInstance().removeActiveJob(ticket);
                        }
                    }
                } else {
                    //Wait up to MAX_WAIT_FOR_ACTIVE_JOB_COUNTER pauses for a new active job before stopping
                    if (counter < MAX_WAIT_FOR_ACTIVE_JOB_COUNTER) {
                        counter++;
                        LOGGER.debug("ActiveJobsListener waiting for {}/{} seconds to receive new active job...", counter, MAX_WAIT_FOR_ACTIVE_JOB_COUNTER);
                        pause();
                    } else {
                        LOGGER.debug("ActiveJobsListener stopping after waiting for {} seconds for new job to arrive", counter);
                        // stop() interrupts this same thread, so the while condition ends the
                        // loop.
                        stop();
                    }
                }
            }
        } catch(Exception e) {
            LOGGER.error("ActiveListener:Exception in run encountered.", e);
            // An interrupt during pause() sets the flag again and surfaces as
            // IllegalStateException, so the thread ends here. Any other failure waits one second,
            // interrupts this thread and starts a fresh worker.
            if(!Thread.currentThread().isInterrupted()) {
                pause();
                stop();
                start();
            }
        }
    }

    private boolean jobExists(String jobPath) {
        return new File(jobPath).exists();
    }

    private void pause() {
        try {
            Thread.sleep(ACTIVE_JOB_PAUSE_INTERVAL);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    public void setCurrentActiveJob(String currentActiveJob) {
        this.currentActiveJob = currentActiveJob;
    }

    public Thread getWorker() {
        return worker;
    }

    public void setWorker(Thread worker) {
        this.worker = worker;
    }
}
