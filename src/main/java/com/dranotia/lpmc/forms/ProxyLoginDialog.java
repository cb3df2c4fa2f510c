/*
 * Collects proxy credentials in a JavaFX Dialog showing a logo, a title, a message and a
 * username/password grid. The constructor builds the layout once, and showAndWait fills the
 * message with the proxy name and then blocks until the user answers. The Sign in button stays
 * disabled until the username holds non-blank text. The result converter turns that button into a
 * username-password Pair, and any other button gives no result. The enclosing Stage acts as the
 * window link to the owner and is closed once credentials come back.
 */
package com.dranotia.lpmc.forms;

import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.utilities.UIUtility;

import java.util.Objects;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Pair;

public class ProxyLoginDialog extends Stage {
    /**
     * These are keys for LocalizationHelper; MESSAGE is read as a plain string in the constructor
     * and as a format pattern in showAndWait.
     */
    private static final String MESSAGE = "proxy_login_message";
    private static final String USERNAME = "dialog_username";
    private static final String PASSWORD = "dialog_password";
    private static final String SIGN_IN = "proxy_sign_in";
    private static final String CANCEL = "dialog_button_cancel";

    private final LocalizationHelper localizationHelper;
    private final Label headerLabel;
    /**
     * This is the dialog that is actually displayed; the Stage subclass itself is given no scene
     * here.
     */
    private final Dialog<Pair<String, String>> dialog;

    public ProxyLoginDialog(Stage owner, LocalizationHelper localizationHelper) {
        initOwner(owner);
        // requireNonNull turns a missing classpath image into a NullPointerException during
        // construction instead of a later image load failure.
        ImageView logo = new ImageView(new Image(Objects.requireNonNull(getClass().getResource("/dranotia_logo-about-dialog-96.png")).toExternalForm()));
        logo.setPreserveRatio(true);

        this.localizationHelper = localizationHelper;
        dialog = new Dialog<>();
        headerLabel = new Label(localizationHelper.getLocalizedString(MESSAGE));

        // Labels for buttons
        ButtonType loginButtonType = new ButtonType(localizationHelper.getLocalizedString(SIGN_IN), ButtonBar.ButtonData.OK_DONE);
        ButtonType cancelButtonType = new ButtonType(localizationHelper.getLocalizedString(CANCEL), ButtonBar.ButtonData.CANCEL_CLOSE);
        DialogPane dialogPane = dialog.getDialogPane();
        dialogPane.getButtonTypes().addAll(loginButtonType, cancelButtonType);
        dialogPane.getStylesheets().add(Objects.requireNonNull(getClass().getResource("/style.css")).toExternalForm());
        dialogPane.getStyleClass().add("lDialog");

        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        ColumnConstraints column1 = new ColumnConstraints();
        // Labels get 30 percent of the grid width and the input fields get 70 percent.
        column1.setPercentWidth(30);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(70);
        grid.getColumnConstraints().addAll(column1, column2);
        grid.setPadding(new Insets(10, 10, 10, 20));

        Text appName = new Text("Print Management Client");
        Font fontAppName = Font.font("verdana", FontWeight.NORMAL, FontPosture.REGULAR, 18);

        String userNameString = localizationHelper.getLocalizedString(USERNAME);
        String passwordString = localizationHelper.getLocalizedString(PASSWORD);

        appName.setFont(fontAppName);
        Label usernameLabel = new Label(userNameString);
        Label passwordLabel = new Label(passwordString);

        TextField username = new TextField();
        username.setPromptText(userNameString);
        PasswordField password = new PasswordField();
        password.setPromptText(passwordString);

        // Rows 0 to 2 span the full width for the logo, title and message, while rows 3 and 4 put
        // a label in column 0 and its input from column 1.
        grid.add(logo, 0, 0, 4, 1);
        grid.add(appName, 0, 1, 4, 1);
        grid.add(headerLabel, 0, 2, 4, 1);
        grid.add(usernameLabel, 0, 3, 1, 1);
        grid.add(username, 1, 3, 3, 1);
        grid.add(passwordLabel, 0, 4, 1, 1);
        grid.add(password, 1, 4, 3, 1);

        // Enable/Disable login button depending on whether a username was entered.
        Node loginButton = dialog.getDialogPane().lookupButton(loginButtonType);
        // The button starts disabled because the username field begins empty and the listener
        // below only fires on changes; typing three spaces also keeps it disabled, since trim()
        // leaves an empty string.
        loginButton.setDisable(true);

        // Do some validation (using the Java 8 lambda syntax).
        username.textProperty().addListener((observable, oldValue, newValue) -> loginButton.setDisable(newValue.trim().isEmpty()));

        dialog.getDialogPane().setContent(grid);

        // The pane's scene window is the Stage that JavaFX creates for the Dialog, so the icon and
        // always-on-top flag apply to the window the user actually sees.
        Stage proxyStage = (Stage) dialog.getDialogPane().getScene().getWindow();
        UIUtility.getInstance().setIconFromStage(proxyStage);
        if (!proxyStage.isAlwaysOnTop()) {
            proxyStage.setAlwaysOnTop(true);
        }
        // The focus request is deferred to a later turn of the FX thread instead of running inside
        // the constructor, before the dialog has been shown.
        Platform.runLater(username::requestFocus);

        // Convert the result to a username-password-pair when the login button is clicked.
        dialog.setResultConverter(dialogButton -> {
            // Identity comparison works because the pane holds this same ButtonType instance;
            // Cancel or closing the window returns null, which Dialog reports as an empty
            // Optional.
            if (dialogButton == loginButtonType) {
                return new Pair<>(username.getText(), password.getText());
            }
            return null;
        });
    }

    /**
     * This must be called on the JavaFX application thread, because Dialog.showAndWait blocks
     * there in a nested event loop.
     */
    public void showAndWait(String proxy) {
        headerLabel.setText(localizationHelper.getFormattedString(MESSAGE, proxy));
        Optional<Pair<String, String>> result = dialog.showAndWait();

        // Only a Sign in result reaches this block, and it closes the owning Stage; a cancel
        // leaves that Stage open.
        result.ifPresent(usernamePassword -> {
            System.out.println("Username=" + usernamePassword.getKey() + ", Password=" + usernamePassword.getValue());
            close();
        });
    }

    /**
     * Exposes the inner dialog to subclasses and same-package code.
     */
    protected Dialog<Pair<String, String>> getDialog() {
        return dialog;
    }
}
