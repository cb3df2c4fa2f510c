/*
 * Downloads the requested and the current update packages into a per-version folder under the OS
 * download location and records their local paths on the application state, persisting DOWNLOADING
 * first. A successful requested download makes the optional pause-print step the next one. A
 * failure deletes the folder, persists INVALID and, on a manual update, shows a rollback
 * notification. execute sets downloadVersion and nextState, which the path helpers and next then
 * read.
 */
package com.dranotia.lpmc.update.state;

import com.dranotia.lpmc.universal.commons.network.exception.ProxyAuthenticationRequiredException;
import com.dranotia.lpmc.universal.commons.network.proxy.ProxyRestTemplate;
import com.dranotia.lpmc.universal.commons.network.proxy.RestTemplateFactory;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;
import com.dranotia.lpmc.update.processor.UpdateClientJobProcessor;
import com.dranotia.lpmc.update.userapp.NotificationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.RestClientException;

@Component
public class DownloadingState implements UpdateState {

	private final Logger logger = LoggerFactory.getLogger(DownloadingState.class);
	
	/**
	 * Version folder name used by getDownloadLocation; set from the application state at the start
	 * of each execute.
	 */
	private String downloadVersion;
    /**
     * Step chosen by execute and handed over by next; null means next passes no step on.
     */
    private UpdateState nextState = null;
    private final RestTemplateFactory restTemplateFactory = RestTemplateFactory.getInstance();
    private final Optional<PausePrintState> pausePrintState;
    
	public DownloadingState(final Optional<PausePrintState> pausePrintState) {
		this.pausePrintState = pausePrintState;
    }
	
	@Override
	public void execute(final ApplicationState appState, final String user) {
		// Reset so that a step chosen by an earlier run is never reused when this run fails.
		nextState = null;
		downloadVersion = appState.newVersion;
		setDownloadingState(appState);
		
		// Both links must parse to URLs before any download starts; getURL returns null for a
		// null, malformed or relative link.
		var requestedLPMC = getURL(appState.requestedPackageFileLink);
		var currentLPMC = getURL(appState.currentPackageFileLink);
		
		if (requestedLPMC != null && currentLPMC != null) {
			try {
				appState.installPackagePath = download(requestedLPMC);
				// The current package is fetched after the requested one; if this throws, the
				// already fetched requested file is removed with the folder below.
				appState.oldInstallPackagePath = download(currentLPMC);
				
				// A null path means the response produced no file; the next step then stays null
				// without the state being marked INVALID.
				if (appState.installPackagePath != null) {
					nextState = pausePrintState.orElse(null);
				}
			} catch (Exception e) {
				logger.error("Exception encountered during downloading. Will retry later on next cadence", e);
				// Deletes the whole version folder so that a partial file is not picked up later,
				// since download treats any existing file as complete.
				deleteDownloadLocation();
				setInvalidState(appState);
				nextState = null;
				if (OSUtility.getInstance().isManualUpdate()) {
					NotificationUtil.getInstance().showRollbackNotification(user); 
				}
			} 
		} else {
			logger.error("Package link missing or invalid. Will retry later on next cadence");
			setInvalidState(appState);
			nextState = null;
			if (OSUtility.getInstance().isManualUpdate()) {
				NotificationUtil.getInstance().showRollbackNotification(user);
			}
		}
		
	}

	@Override
	public void next(final UpdateClientJobProcessor handler) {
		handler.setState(nextState);
	}
	
   private URL getURL(final String path) {
        URL url = null;
        try {
            // URI.create throws on null or bad syntax, and toURL rejects a non-absolute URI; each
            // case is logged and yields null.
            url = URI.create(path).toURL();
        } catch (MalformedURLException | IllegalArgumentException | NullPointerException e) {
            logger.error("Invalid URL: " + path, e);
        }
        return url;
    }

    private String download(final URL path) throws URISyntaxException {
    	logger.info("Downloading from:{}", path);
        String downloadedFile;
        String downloadDest = getDestinationFileNameFromPath(path);
        createDownloadLocation();
        File destination = new File(downloadDest);
        // An existing destination file is returned as is, without a request, so an earlier
        // download for the same version is reused.
        if (!destination.exists()) {
            downloadedFile = downloadToFile(path, destination);
        } else {
            logger.info("The download destination already exists. {}", destination.getName());
            downloadedFile =  destination.getAbsolutePath();
        }
        return downloadedFile;
    }

    private String getDestinationFileNameFromPath(final URL path) {
        String downloadDest = getDownloadLocation();
        String urlPath = path.getPath();
        // The substring keeps the leading slash: for URL path /pkgs/app.zip it yields /app.zip,
        // which is appended after the download location and a slash.
        downloadDest = downloadDest + "/" + urlPath.substring(urlPath.lastIndexOf("/"));
        return downloadDest;
    }

    private void createDownloadLocation() {
        File folder = new File(getDownloadLocation());
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }
    private void deleteDownloadLocation() {
        try {
            FileUtils.deleteDirectory(new File(getDownloadLocation()));
        } catch (IOException ex) {
            logger.error("Failed To delete downloads", ex);
        }
    }
    
    /**
     * With OS location /var/dl and downloadVersion 5.2 this gives /var/dl/5.2; when
     * downloadVersion is null it is the bare location.
     */
    private String getDownloadLocation() {
        String location = OSUtility.getInstance().getDownloadLocation();
        if (downloadVersion != null) {
            location = location + "/" + downloadVersion;
        }
        return location;
    }

    private String downloadToFile(final URL url, final File destFile) throws URISyntaxException {
        String path = null;
        ProxyRestTemplate restTemplate = restTemplateFactory.getProxyRestTemplate(url.toString());
        try {
            // The response callback streams the body straight into the destination file, closes
            // both streams even on failure, and returns that file.
            File file = restTemplate.execute(url.toURI(), HttpMethod.GET, null, clientHttpResponse -> {
                logger.info("Starting Download.");
                try (
                        InputStream source = clientHttpResponse.getBody();
                        var targetStream = new FileOutputStream(destFile)
                        ) {
                    StreamUtils.copy(source, targetStream);
                }
                return destFile;
            });
            if (file != null) {
                path = file.getAbsolutePath();
            }
            logger.info("Finished Download.");
        } catch (ProxyAuthenticationRequiredException | RestClientException e) {
            throw e;
        } catch (Exception e) {
            logger.error("Failed to download file, Exception :", e);
            throw e;
        }
        return path;
    }
    
    private void setDownloadingState(final ApplicationState appState) {
        appState.currentState = ApplicationState.State.DOWNLOADING;
        StatePersistence.getInstance().saveState(appState);
    }
    
    private void setInvalidState(final ApplicationState appState) {
        appState.currentState = ApplicationState.State.INVALID;
        StatePersistence.getInstance().saveState(appState);
    }
}
