/*
 * Runs a one-shot local HTTP listener that waits for a browser redirect carrying an authorization
 * code. start runs it on a new thread, and run binds to localhost on the given port, accepts a
 * single connection for up to three minutes and reads only the request line. When that line
 * contains code=, a localized closing page is sent back and the request target is printed to
 * standard output after a fixed prefix. Otherwise an error or timeout marker tagged with the OS
 * user name is printed. In every case the process then exits.
 */
package com.dranotia.lpmc.net;

import com.dranotia.lpmc.helpers.LocalizationHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Class responsible for Auth Code Listener
 *
 */
public class AuthCodeListener implements Runnable {

	/**
	 * Output markers: error and timeout are printed with ::username appended, and the code marker
	 * is followed directly by the request target.
	 */
	private static final String RESPONSE_ERROR = "LPMCUI::DefaultBrowser::Error"; //$NON-NLS-1$
	private static final String RESPONSE_TIMEOUT = "LPMCUI::DefaultBrowser::Timeout"; //$NON-NLS-1$
	private static final String RESPONSE_CODE = "LPMCUI::DefaultBrowser::Code::"; //$NON-NLS-1$
	private final LocalizationHelper localizationHelper;
	private final int redirectUriPort;

	// configuration
	private static final int CREDENTIALS_INPUT_TIMEOUT = 3 * 60 * 1000; // 3 minutes
	
	public AuthCodeListener(LocalizationHelper localizationHelper, int redirectUriPort) {
		this.localizationHelper = localizationHelper;
		this.redirectUriPort = redirectUriPort;
	}

	public void start() {
		Thread worker = new Thread(this);
		worker.start();
	}

	/**
	 * Reports whether both a TCP and a UDP socket can be bound to the port, returning false as
	 * soon as either bind fails. Both sockets are closed before returning, so the check does not
	 * keep the port.
	 */
	public static boolean isRedirectUriPortAvailable(int redirectUriPort) {
		ServerSocket ss = null;
		DatagramSocket ds = null;
		try {
			ss = new ServerSocket(redirectUriPort);
			ss.setReuseAddress(true);
			ds = new DatagramSocket(redirectUriPort);
			ds.setReuseAddress(true);

			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (ds != null) {
				ds.close();
			}
			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * Waits for the browser redirect carrying the auth code, then terminates the process.
	 */
	public void run() {
		// Bound to the localhost address only, so the listener takes connections from this
		// machine.
		try (ServerSocket serverSocket = new ServerSocket()) {
			var localAddress = InetAddress.getByName("localhost");
			SocketAddress endPoint = new InetSocketAddress(localAddress, redirectUriPort);
			serverSocket.bind(endPoint);
			// accept waits at most three minutes; on expiry it throws an exception whose message
			// contains timed out, handled below as a timeout.
			serverSocket.setSoTimeout(CREDENTIALS_INPUT_TIMEOUT);
			var socket = serverSocket.accept();
			var input = socket.getInputStream();
			var reader = new BufferedReader(new InputStreamReader(input));
			var callbackData = reader.readLine();
			if (callbackData != null) {
				var index = callbackData.indexOf("code=");
				if (index >= 0) {
					displayCloseBrowserResponse(socket);
					// The request line looks like GET /?code=abc HTTP/1.1, so the second
					// space-separated token, /?code=abc, is what gets printed; the code itself is
					// not cut out of the query.
					callbackData = callbackData.split(" ")[1];
					System.out.println(RESPONSE_CODE + callbackData);
				} else {
					System.out.println("Invalid Response" + callbackData);
					System.out.println(getResponseWithUser(RESPONSE_ERROR));
				}
			} else {
				System.out.println("No Response" + callbackData);
				System.out.println(getResponseWithUser(RESPONSE_ERROR));
			}
			reader.close();
			input.close();
			socket.close();
		} catch (IOException e) {
			System.out.println("error:" + e.getMessage());
			// A message containing timed out selects the timeout marker; any other I/O failure is
			// reported as an error.
			if (e.getMessage().contains("timed out")) {
				System.out.println(getResponseWithUser(RESPONSE_TIMEOUT));
			} else {
				System.out.println(getResponseWithUser(RESPONSE_ERROR));
			}
		}

		catch (Exception e) {
			System.out.println("error:" + e.getMessage());
			System.out.println(getResponseWithUser(RESPONSE_ERROR));
		} finally {
			// Runs on every path, so the whole JVM stops with status 0 once one redirect, error or
			// timeout has been handled.
			terminateUIProcess();
		}
	}

	/**
	 * Get Appended Response with user
	 *
	 * @param response
	 * @return
	 */
	private String getResponseWithUser(String response) {
		return response + "::" + System.getProperty("user.name");
	}

	/**
	 * Fills the {title} and {message} placeholders of the closebrowser.html resource with
	 * localized text and sends it as an HTTP 200 response. The headers go through a PrintWriter
	 * and are flushed before the body is written through a separate byte stream, so they arrive
	 * first. The body is encoded as UTF-16, and Content-Length counts those bytes.
	 */
	private void displayCloseBrowserResponse(Socket socket) throws IOException {
		final var out = new PrintWriter(socket.getOutputStream());
		// get resource file and close it
		var fileStream = AuthCodeListener.class.getClassLoader().getResourceAsStream("closebrowser.html");
		assert fileStream != null;
		byte[] fileData = fileStream.readAllBytes();
		fileStream.close();
		// fill in the localized title and message placeholders
		String responseData = new String(fileData, StandardCharsets.UTF_8);
		final String title = localizationHelper.getLocalizedString("auth_complete_title");
		final String msg = localizationHelper.getFormattedString("auth_complete_browser_message");
		responseData = responseData.replace("{title}", title);
		responseData = responseData.replace("{message}", msg);
		fileData = responseData.getBytes(StandardCharsets.UTF_16);
		int fileLength = fileData.length;
		out.println("HTTP/1.1 200 OK");
		out.println("Content-Type: text/html");
		out.println("Content-Length: " + fileLength);
		out.println(); // blank line between headers and content, very important !
		out.flush(); // flush character output stream buffer
		var dataOut = new BufferedOutputStream(socket.getOutputStream());
		dataOut.write(fileData, 0, fileLength); // write response page file content
		dataOut.flush();
		dataOut.close();
	}

	/**
	 * Terminate current application process.
	 */
	private void terminateUIProcess() {
		System.exit(0);
	}
}
