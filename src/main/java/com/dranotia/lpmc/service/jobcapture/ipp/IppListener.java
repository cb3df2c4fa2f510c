/*
 * Runs a loopback-only HTTPS server for one route, passing incoming requests to IppHandler along
 * with the job-authentication listener, then asks the queue manager to create print queues for
 * that route. start() spawns a worker thread whose run() builds and starts the server. stop() and
 * restart() tear the server down under this object's lock. The stopListener and restartInProgress
 * flags are read and written only inside synchronized code, so a stopped listener is never started
 * again. Server-level errors reported by the exception handler lead back into restart(), which
 * launches a fresh worker.
 */
package com.dranotia.lpmc.service.jobcapture.ipp;

import com.dranotia.lpmc.service.jobcapture.AuthenticatingJobsListener;
import com.dranotia.lpmc.service.jobcapture.PrintJobListener;
import com.dranotia.lpmc.service.queuemanagement.IppPrintQueueManager;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;
import com.dranotia.lpmc.universal.commons.network.crypto.LocalKeys;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.util.ApplicationContextUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

import org.apache.hc.core5.http.ExceptionListener;
import org.apache.hc.core5.http.HttpConnection;
import org.apache.hc.core5.http.impl.bootstrap.HttpServer;
import org.apache.hc.core5.http.impl.bootstrap.ServerBootstrap;
import org.apache.hc.core5.ssl.SSLContexts;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.StringUtils;

public class IppListener implements Runnable, PrintJobListener {
    private static final Logger LOGGER = LogManager.getLogger();
    private final Route route;
    private final AuthenticatingJobsListener authenticatingJobsListener;
    private final IppPrintQueueManager ippPrintQueueManager;

    private HttpServer httpServer;
    private Thread worker;

    /**
     * Only stop() sets this and nothing clears it, so once stopped the listener cannot be brought
     * back by restart() or run().
     */
    private boolean stopListener = false;
    private boolean restartInProgress = false;

    public IppListener(final Route route, final AuthenticatingJobsListener authenticatingJobsListener,
                       final IppPrintQueueManager ippPrintQueueManager) {
        this.route = route;
        this.authenticatingJobsListener = authenticatingJobsListener;
        this.ippPrintQueueManager = ippPrintQueueManager;
    }

    @Override
    public void start() {
        worker = new Thread(this);
        worker.start();
    }

    @Override
    public synchronized void stop() {
        // Set before touching the server so that a run() still building it sees the flag inside
        // its synchronized block and returns without opening the port.
        stopListener = true;
        try {
            httpServer.stop();
            httpServer = null;

            worker.interrupt();
        } catch (Exception e) {
            LOGGER.error(e);
        }
    }

    private synchronized void restart() {
        // Does nothing once stop() has run or while a restart is already under way.
        if (!stopListener && !restartInProgress) {
            restartInProgress = true;
            try {
                httpServer.stop();
                httpServer = null;
                worker.interrupt();
            } catch (Exception e) {
                LOGGER.error(e);
            }

            // start() creates a new worker thread, so run() rebuilds the server, including a fresh
            // SSL context, on the same route.Source port.
            start();
            restartInProgress = false;
        }
    }

    @Override
    public void run() {
        try {

            httpServer = ServerBootstrap.bootstrap()
                    .setLocalAddress(InetAddress.getLoopbackAddress()).setListenerPort(route.Source)
                    .setSslContext(createSSLContext())
                    .setExceptionListener(new IppListenerExceptionHandler())
                    .register("127.0.0.1", "*", new IppHandler(authenticatingJobsListener, route)).create();
            synchronized (this) {
                // A stop() that ran while the server was built leaves its port closed.
                if (stopListener) {
                    return;
                }
                httpServer.start();
            }
            LOGGER.info("Started loopback port: {}", route.Source);

            ippPrintQueueManager.createPrintQueues(route);

        } catch (Exception e) {
            LOGGER.error("IppListener:Exception in run encountered.", e);

            if (!worker.isAlive()) {
                restart();
            }
        }
    }

    @Override
    public Thread getWorker() {
        return worker;
    }

    /**
     * Creates and configures an SSL context for the HTTP server.
     *
     * @return SSLContext - configured SSL context for the server
     * @throws IllegalStateException if SSL context initialization fails
     */
    private SSLContext createSSLContext() {
        try {
            // A configured keystore is used only when the path is non-empty, the file exists and
            // both passwords are found in the OS credential store.
            String customKeystorePath = ApplicationContextUtil.getLpmcConfiguration().getCertificateValidationSettings().getKeyStorePath();

            File keystoreFile = null;
            String keyPass = null;
            String storePass = null;

            // Check if custom keystore path is defined and exists
            if (StringUtils.hasLength(customKeystorePath) && Files.exists(Paths.get(customKeystorePath))) {
                LOGGER.info("Custom keystore path defined: {}", customKeystorePath);
                keystoreFile = new File(customKeystorePath);
                keyPass = OSUtility.getInstance().getCredential("lpmc_key_password");
                storePass = OSUtility.getInstance().getCredential("lpmc_store_password");
            }

            // Fall back to default keystore if custom keystore is not available
            if (keystoreFile == null || !keystoreFile.exists() || keyPass == null || storePass == null) {
                // Reached when no custom path is set, the file is missing, or either credential
                // lookup returned null; the default keystore uses one password as both key and
                // store password.
                LOGGER.info("Using default keystore");
                keystoreFile = LocalKeys.getInstance().getKeystoreFile();
                keyPass = LocalKeys.getInstance().getKeystorePassword();
                storePass = LocalKeys.getInstance().getKeystorePassword();
            }

            // Only key material is loaded, so the context presents this keystore's key as the
            // server identity and adds no trust material.
            return SSLContexts.custom()
                    .loadKeyMaterial(keystoreFile, storePass.toCharArray(), keyPass.toCharArray())
                    .build();
        } catch (Exception e) {
            // Because the exception is unchecked, run()'s catch handles keystore failures the same
            // way as any other startup error.
            throw new IllegalStateException("Failed to initialize SSL context", e);
        }
    }

    /**
     * General server errors are logged and trigger restart(), while per-connection errors are
     * ignored, so one failing client connection does not restart the listener.
     */
    class IppListenerExceptionHandler implements ExceptionListener {
        @Override
        public void onError(final Exception ex) {
            LOGGER.error("IppListener:Exception in run encountered.", ex.fillInStackTrace());

            restart();
        }

        @Override
        public void onError(final HttpConnection connection, final Exception ex) {
            // Required to override
        }
    }
}
