/*
 * Accepts print connections for one route on a loopback port and handles them one at a time. start
 * launches a worker thread running run, which binds the route's Source port and hands each
 * accepted socket to a new TCPClientHandler on that same thread. stop interrupts the worker and
 * closes the socket so a blocked accept returns. An accept failure not caused by stop restarts the
 * listener on a fresh thread.
 */
package com.dranotia.lpmc.service.jobcapture;

import com.dranotia.lpmc.service.parser.PJLJobParser;
import com.dranotia.lpmc.universal.commons.models.configuration.Route;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TCPListener implements Runnable, PrintJobListener {

  private static final Logger LOGGER = LogManager.getLogger();
  /**
   * Volatile because stop reads it on a different thread from the run method that sets it.
   */
  private volatile ServerSocket serverSocket;

  private Thread worker;

  private final Route route;
  private final AuthenticatingJobsListener authenticatingJobsListener;

  public TCPListener(
      final Route route, final AuthenticatingJobsListener authenticatingJobsListener) {
    this.route = route;
    this.authenticatingJobsListener = authenticatingJobsListener;
  }

  @Override
  public void start() {
    worker = new Thread(this);
    worker.start();
  }

  @Override
  public void stop() {
    try {
      worker.interrupt();
      if (serverSocket != null) {
        // Closing the socket is what makes a blocked accept return; interrupting the worker alone
        // does not.
        serverSocket.close();
        serverSocket = null;
      }
    } catch (Exception e) {
      LOGGER.error(e);
    }
  }

  @Override
  public void run() {
    ServerSocket socket = null;
    try {
      // Binding to the loopback address admits local connections only; a backlog of 0 selects the
      // default queue length.
      socket = new ServerSocket(route.Source, 0, InetAddress.getLoopbackAddress());
      serverSocket = socket;
      LOGGER.info("Started loopback port: {}", route.Source);
      while (!worker.isInterrupted()) {
        TCPClientHandler handler =
            new TCPClientHandler(
                serverSocket.accept(), new PJLJobParser(), route, authenticatingJobsListener);
        handler.start();
      }
    } catch (Exception e) {
      LOGGER.error("ActivListener:Exception in run encountered.", e);
      // A failed accept on a bound port restarts the listener unless stop() interrupted it. A port
      // that could not be bound is not tried again, as it would fail again at once.
      if (socket != null && !worker.isInterrupted()) {
        this.stop();
        this.start();
      }
    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (Exception closeError) {
          LOGGER.error(closeError);
        }
      }
    }
  }

  @Override
  public Thread getWorker() {
    return worker;
  }
}
