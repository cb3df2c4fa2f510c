/*
 * Parses command-line arguments, picks a locale and shows exactly one piece of JavaFX UI chosen by
 * a task code: the system browser (optionally with an auth-code listener), an embedded sign-in web
 * view, an alert, a logout confirmation, or one of several notification and settings dialogs. The
 * static arguments must be set, by main or setArguments, before the JavaFX runtime calls start,
 * because start and every show method read them. start also creates the localization helper that
 * most show methods pass on to their dialogs. Outcomes are reported as "LPMCUI::..." lines on
 * standard output, and some paths end the JVM with System.exit right after acting.
 */
package com.dranotia.lpmc;

import com.dranotia.lpmc.forms.AboutBox;
import com.dranotia.lpmc.forms.NotificationDialog;
import com.dranotia.lpmc.forms.ProxyLoginDialog;
import com.dranotia.lpmc.forms.SnoozeDialog;
import com.dranotia.lpmc.forms.UpdateNotificationDialog;
import com.dranotia.lpmc.forms.offlineprint.DirectPrintNotificationDialog;
import com.dranotia.lpmc.forms.offlineprint.OfflineNotificationDialog;
import com.dranotia.lpmc.forms.offlineprint.OnlineNotificationDialog;
import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.helpers.ProxyHelper;
import com.dranotia.lpmc.models.CommandLineArguments;
import com.dranotia.lpmc.net.AuthCodeListener;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.universal.commons.utility.Constants;
import com.dranotia.lpmc.utilities.ReflectionUtility;
import com.dranotia.lpmc.utilities.UIUtility;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javafx.animation.PauseTransition;
import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class LPMCUI extends Application {

    static {
        // Runs when the class is initialized, ahead of main and any HTTP use, so the JDK HTTP
        // client sees the property when it first reads it and allows restricted request headers.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

    /**
     * Arguments go into a static field because launch creates the Application instance itself, so
     * start can only see values stored statically beforehand.
     */
    public static void main(String[] args) {
        // With the help flag, the command list is printed and the JVM exits without starting the
        // JavaFX runtime.
        arguments = ReflectionUtility.processArguments(args);
        if (arguments.isHelp()) {
            System.out.println(ReflectionUtility.allCommandsOfCommandLineProperty());
            System.exit(0);
        }
        else {
            launch(args);
        }
    }
    
    
    /**
     * Runs on the JavaFX application thread once launch has set up the toolkit.
     */
    @Override
    public void start(final Stage stage) {
        
        Locale locale = Locale.getDefault();
    	// A language code given on the command line replaces the platform default; locale
    	// extensions are stripped before the locale is used for localized strings.
    	if (arguments.getLanguageCode() != null) {
    		locale = Locale.of(arguments.getLanguageCode()); 
    	}

        localizationHelper = new LocalizationHelper(locale.stripExtensions());

        UIUtility.getInstance().setIconFromStage(stage);
        
        // Enum valueOf throws for a task code that names no constant, so the default branch is
        // reached only by constants this switch does not list.
        switch (Constants.UICommandCode.valueOf(arguments.getTaskCode())) {

            case SHOW_BROWSER_COMMAND_CODE:
                showDefaultBrowser();
                break;
            
            case SHOW_BROWSER_COMMAND_CUSTOM_SCHEMA_CODE:
                showDefaultBrowserCustomSchema();
                break;

            case SHOW_WEB_VIEW_COMMAND_CODE:
                showWebView(stage, locale);
                break;
                
            case SHOW_ALERT_DIALOG_COMMAND_CODE:
                showAlertDialog();
                break;
                
            case SHOW_NOTIFICATION_COMMAND_CODE:
                showNotification(stage);
                break;

            case SHOW_ABOUT_BOX:
                showAboutBox(stage);
                break;

            case SHOW_PROXY_LOGIN_DIALOG:
                showProxyLoginDialog(stage);
                break;

            case SHOW_SNOOZE_DIALOG:
                showSnoozeDialog(stage);
                break;

            case SHOW_UPDATE_NOTIFICATION_CODE:
                showUpdateNotification(stage);
                break;

            case SHOW_OFFLINE_NOTIFICATION_COMMAND_CODE:
                showOfflineNotification(stage);
                break;

            case SHOW_ONLINE_NOTIFICATION_COMMAND_CODE:
                showOnlineNotification(stage);
                break;

            case SHOW_DIRECT_PRINT_NOTIFICATION_COMMAND_CODE:
                showDirectPrintNotification(stage);
                break;

            case SHOW_USER_LOGOUT_CONFIRMATION_DIALOG:
                showUserLogoutConfirmationDialog();
                break;
            
            default:
                System.out.println("Invalid Task Code");
                System.exit(0);
                break;
        }
    }
    
    
    /**
     * The listener is started before the URL is opened, so it is already bound to the port when
     * the browser redirects back with the authorization code.
     */
    private void showDefaultBrowser() {
        int redirectUriPort = extractRedirectUriPort(arguments.getUrl());
        if (AuthCodeListener.isRedirectUriPortAvailable(redirectUriPort)) {
            AuthCodeListener listener = new AuthCodeListener(localizationHelper, redirectUriPort);
            listener.start();
            getHostServices().showDocument(arguments.getUrl());
        } else {
            // When the port is taken the URL is still opened, but no listener waits for the
            // redirect and the process exits at once.
            getHostServices().showDocument(arguments.getUrl());
            // no-op and exit
            System.out.println("LPMCUI::DefaultBrowser::NoOp");
            System.exit(0);
        }

    }
    
    /**
     * Returns the port of the URL-encoded redirect_uri query parameter. For
     * "...?redirect_uri=http%3A%2F%2Flocalhost%3A4000%2Fcb" this gives 4000. A redirect_uri
     * without an explicit port gives the default as well.
     */
    private int extractRedirectUriPort(String url) {
        // A URL with no query makes the split below throw, and any malformed URI also lands in the
        // catch, so both fall back to the default port.
        try {
            // Extract the value of the "redirect_uri" parameter
            URI uri = new URI(url);
            String query = uri.getQuery();

            // Find the redirect_uri parameter and decode it
            for (String param : query.split("&")) {
                // A value holding an unencoded "=" splits into more than two parts and is skipped,
                // as is a parameter with no value.
                String[] pair = param.split("=");
                if (pair.length == 2 && pair[0].equals("redirect_uri")) {
                    String redirectUri = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                    // Parse the redirect_uri to extract its port
                    URI redirectUrl = new URI(redirectUri);
                    return redirectUrl.getPort() == -1 ? REDIRECT_URI_PORT : redirectUrl.getPort();
                }
            }
        } catch (Exception e) {
            // not resolving the redirect_uri from the url, return the default port
        }
        // Reached when no redirect_uri parameter matched or parsing failed.
        System.out.println("redirect_uri not found in URL: " + url);
        return REDIRECT_URI_PORT;
    }
    
    
	/**
	 * Custom-scheme URLs are handed to the host without starting any listener, and the JVM exits
	 * right away.
	 */
	private void showDefaultBrowserCustomSchema() {
		// show custom scheme URI and quit
		getHostServices().showDocument(arguments.getUrl());
		System.out.println("LPMCUI::DefaultBrowser::ShowOnly");
		// exit the java app
		System.exit(0);
	}

    
    private void showAlertDialog() {
        
        // The title and content arguments are localization keys, not display text.
        String title = localizationHelper.getLocalizedString(arguments.getMessageTitle());
        String message = localizationHelper.getLocalizedString(arguments.getMessageContent());
        
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(APPLICATION_TITLE);
        alert.setHeaderText(title);
        alert.getDialogPane().setStyle("-fx-font-family: Arial;");
        alert.getDialogPane().setMinWidth(ALERT_MIN_WIDTH);
        alert.getDialogPane().setPrefWidth(Control.USE_COMPUTED_SIZE);
        
        Label label = new Label(message);
        label.setWrapText(true);
        
        alert.getDialogPane().setContent(label);
		
        // The dialog's window exists before show, so it can be made always-on-top and given the
        // app icon before it appears; show does not block.
        Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
        alertStage.setAlwaysOnTop(true);
        
        UIUtility.getInstance().setIconFromStage(alertStage);
        alertStage.toFront();
        alert.show();
    }
    
    
    private void showNotification(Stage stage) {
        
		String title = localizationHelper.getLocalizedString(arguments.getMessageTitle());
		String message = localizationHelper.getLocalizedString(arguments.getMessageContent());
		// The optional raw message string is added on its own line without localization, e.g.
		// localized "Done" plus "file.pdf" gives "Done\nfile.pdf".
		String msgString = arguments.getMessageString();

		if (msgString != null) {
			message = message + "\n" + msgString;
		}

		NotificationDialog notifDialog = new NotificationDialog(stage);
		notifDialog.showDialog(title, message);
    }

    private void showOfflineNotification(Stage stage) {

		List<Printer> offlinePrintersList = PrinterAppDataPersistence.getInstance().
				getPrinterByLocalUser(arguments.getUsername());

		// A null result from the persistence lookup becomes an empty list, so the dialog always
		// gets a list; the content argument is passed on as the raw key.
		if (offlinePrintersList == null) {
			offlinePrintersList = new ArrayList<>();
		}

		OfflineNotificationDialog offlineNotificationDialog = new OfflineNotificationDialog(stage, localizationHelper,
				offlinePrintersList, arguments.getUsername(), arguments.getMessageString(), arguments.getMessageContent());

		offlineNotificationDialog.showDialog();

    }

    private void showDirectPrintNotification(Stage stage) {

		List<Printer> directPrinterList = PrinterAppDataPersistence.getInstance().
				getPrinterByLocalUser(arguments.getUsername());

		// Same lookup and null handling as the offline notification, keyed by the local user name.
		if (directPrinterList == null) {
			directPrinterList = new ArrayList<>();
		}

		DirectPrintNotificationDialog directPrintNotificationDialog = new DirectPrintNotificationDialog(stage, localizationHelper,
				directPrinterList, arguments.getUsername(), arguments.getMessageString(), arguments.getMessageContent());

		directPrintNotificationDialog.showDialog();

	}

	private void showUserLogoutConfirmationDialog() {

    	// Unlike the other dialogs, every text here comes from fixed localization keys, not from
    	// the arguments.
    	String title = localizationHelper.getLocalizedString("user_logout_title");
		String header = localizationHelper.getLocalizedString("user_logout_header");
		String message = localizationHelper.getLocalizedString("user_logout_message");
		String okText = localizationHelper.getLocalizedString("user_logout_ok");
		String cancelText = localizationHelper.getLocalizedString("user_logout_cancel");

		Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
		alert.setTitle(title);
		alert.setHeaderText(header);
		alert.getDialogPane().setStyle("-fx-font-family: Arial;");
		alert.getDialogPane().setMinWidth(ALERT_MIN_WIDTH);
		alert.getDialogPane().setPrefWidth(Control.USE_COMPUTED_SIZE);

		// Create cancel button
		ButtonType cancelButton = new ButtonType(cancelText, ButtonBar.ButtonData.CANCEL_CLOSE);

		// Create custom done button (replace the default OK button)
		ButtonType doneButton = new ButtonType(okText, ButtonBar.ButtonData.OK_DONE);

		// Clear default buttons and set custom buttons
		alert.getDialogPane().getButtonTypes().setAll(cancelButton, doneButton);

		// The button types set just above replace the default OK button, so OK_DONE identifies the
		// user's confirmation.
		Label label = new Label(message);
		label.setWrapText(true);

		alert.getDialogPane().setContent(label);

		Stage alertStage = (Stage) alert.getDialogPane().getScene().getWindow();
		alertStage.setAlwaysOnTop(true);

		UIUtility.getInstance().setIconFromStage(alertStage);
		alertStage.toFront();
		alert.show();

		// Auto-close functionality
    	final int closingTime = 30;
		// After 30 seconds the dialog's result is set to CANCEL before it is hidden, so a
		// timed-out dialog never counts as confirmed.
		PauseTransition delay = new PauseTransition(javafx.util.Duration.seconds(closingTime));
		delay.setOnFinished(event -> {
			alert.setResult(ButtonType.CANCEL);
			alert.hide();
			System.out.println("LPMCUI::UserLogout::AutoClosed");
		});
		delay.play();

		alert.setOnCloseRequest(event -> {
			// A null result is treated like Cancel; only a button with OK_DONE data prints
			// Confirmed.
			Optional<ButtonType> result = Optional.ofNullable(alert.getResult());
			if (result.isPresent() && result.get().getButtonData() == ButtonBar.ButtonData.OK_DONE) {
				System.out.println("LPMCUI::UserLogout::Confirmed");
			} else {
				System.out.println("LPMCUI::UserLogout::Cancel");
			}
		});

    }

	private void showOnlineNotification(Stage stage) {

		// The file name from the arguments is passed to the online notification as its only input.
		OnlineNotificationDialog onlineNotificationDialog = new OnlineNotificationDialog(stage, localizationHelper);

		onlineNotificationDialog.showDialog(arguments.getFilename());
	}

	private void showAboutBox(Stage stage) {
        
        AboutBox aboutBox = new AboutBox(stage, localizationHelper);
        aboutBox.showDialog();
    }

    
    private void showProxyLoginDialog(final Stage stage) {
        ProxyLoginDialog proxyLoginDlg = new ProxyLoginDialog(stage, localizationHelper);
        proxyLoginDlg.sizeToScene();
        // showAndWait blocks until the proxy dialog closes; its size is fitted to the scene
        // content first.
        proxyLoginDlg.showAndWait(arguments.getMessageString("{proxy name}"));
    }

    
    private void showSnoozeDialog(final Stage stage) {
        SnoozeDialog snoozeDialog = new SnoozeDialog(stage, localizationHelper);
        // The snooze dialog is fitted to its content and shown without blocking.
        snoozeDialog.sizeToScene();
        snoozeDialog.show();
    }

    
    private void showUpdateNotification(Stage stage) {
        
        // Same composition as showNotification, but the update dialog receives only the combined
        // message, no title.
        String message = localizationHelper.getLocalizedString(arguments.getMessageContent());
        String updateMsgString = arguments.getMessageString();

        if (updateMsgString != null) {
            message = message + "\n" + updateMsgString;
        }

        UpdateNotificationDialog updateNotificationDialog = new UpdateNotificationDialog(stage, localizationHelper);
        updateNotificationDialog.showDialog(message);
    }

    
    private void showWebView(final Stage stage, Locale locale) {
       
        // Making the chosen locale the JVM default and applying the system proxy happen before
        // load, so the first page request already uses both.
        Locale.setDefault(locale);
        System.out.println("Default locale: " + locale.getLanguage());
        
        ProxyHelper.setSystemProxy();

        WebView webView = new WebView();
        webView.setId("webView");

        WebEngine webEngine = webView.getEngine();

        webEngine.load(arguments.getUrl());

        // close the window once the location carries an authorization code without an error
        webEngine.locationProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println(newValue);
						// Both checks are plain substring searches over the whole URL:
						// ".../cb?code=abc" closes the window, while
						// ".../cb?error=access_denied&code=x" or any URL containing "error"
						// elsewhere keeps it open.
						int errorIdx = newValue.indexOf("error");
						int index = newValue.indexOf("code=");
            if (index >= 0 && errorIdx < 0) {
                stage.close();
            }
        });

        VBox vBox = new VBox(webView);
        Scene scene = new Scene(vBox, 960, 600);

        // The style is set while the stage has never been shown, as initStyle requires; the window
        // is a 960 by 600 always-on-top utility window.
        if (stage.getStyle() != StageStyle.UTILITY) {
            stage.initStyle(StageStyle.UTILITY);
        }

        if (stage.isAlwaysOnTop() == false) {
            stage.setAlwaysOnTop(true);
        }

        stage.setScene(scene);
        stage.show();
    }
    
    
    /**
     * Called by JavaFX when the application exits normally, but not on paths that call
     * System.exit.
     */
    @Override
    public void stop(){
        System.out.println("LPMCUI::ClosingApp");
    }
    
    /**
     * Lets other code supply parsed arguments before the runtime is launched, bypassing the
     * parsing and help handling in main.
     */
    public static void setArguments(CommandLineArguments args) {
     arguments = args;
    }
    
    
    /**
     * Window title of the information alert; its header and body come from localized arguments.
     */
    private static final String APPLICATION_TITLE = "Dranotia Cloud Print Management";
    private static final double ALERT_MIN_WIDTH = 320;
	/**
	 * Port for the auth-code listener when redirect_uri has no explicit port or cannot be found.
	 */
	private static final int REDIRECT_URI_PORT = 3333;

    /**
     * Created in start from the chosen locale, so it is null until start runs.
     */
    private LocalizationHelper localizationHelper;
    private static CommandLineArguments arguments;
}
