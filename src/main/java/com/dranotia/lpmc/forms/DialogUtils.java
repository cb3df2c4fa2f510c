/*
 * Mixin of default methods that build the pieces of a dark, translucent popup (outer box, message
 * column, header row with logo and close button, content row) and then place a finished stage in
 * the bottom-right corner of the primary screen. An implementing Stage creates boxes with the
 * factory methods, fills them, and calls setDialogStyle last, since that call installs the scene
 * and computes the position from the given size. The static truncateFilename shortens text from
 * the middle until it fits a pixel width.
 */
package com.dranotia.lpmc.forms;

import com.dranotia.lpmc.utilities.UIUtility;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;

public interface DialogUtils {
    static final String FONT_ARIAL = "Arial";
    /**
     * The dark gray passed to the Scene constructor is immediately replaced by a transparent fill,
     * so only the box's own background shows.
     */
    default void setDialogStyle(Stage instance, HBox dialogHbox, int notificationWidth, int notificationHeight) {
        Scene dialogScene = new Scene(dialogHbox, notificationWidth, notificationHeight, Color.DARKGRAY);
        dialogScene.setFill(Color.TRANSPARENT);

        UIUtility.getInstance().setIconFromStage(instance);

        if(!instance.isAlwaysOnTop()) { instance.setAlwaysOnTop(true);}

        instance.setScene(dialogScene);

        // Visual bounds exclude areas such as taskbars; with bounds ending at 1920 by 1040 and a
        // 450 by 120 dialog, the stage lands at x 1460, y 910, leaving a 10-pixel margin.
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        instance.setX(bounds.getMaxX() - notificationWidth - 10);
        instance.setY(bounds.getMaxY() - notificationHeight - 10);
    }

    /**
     * Styles the given label in place rather than creating a new one.
     */
    default void populateContentLabel(Label contentLabel){
        contentLabel.setWrapText(true);
        contentLabel.setId("contentLabel");
        contentLabel.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 13));
        contentLabel.setTextFill(Color.WHITE);
    }

    default HBox createDialogHbox() {
        HBox dialogHbox = new HBox();
        dialogHbox.setStyle("-fx-background-color: rgba(64,64,64, 0.90);");
        dialogHbox.setPadding(new Insets(5, 10, 5, 10));
        dialogHbox.setFillHeight(true);

        return dialogHbox;
    }
    default VBox createDialogMessageBox() {
        VBox dialogMessageBox = new VBox(20);
        dialogMessageBox.setPadding(new Insets(5, 0, 5, 5));

        return dialogMessageBox;
    }

    /**
     * The minimum width of 100 keeps a gap that pushes the close button away from the header text.
     */
    default HBox createSpacerBox() {
        HBox spacerBox = new HBox();
        spacerBox.setMinWidth(100);

        return spacerBox;
    }

    default HBox createDialogInstallSnoozeBox()
    {
        HBox dialogInstallSnoozeBox = new HBox(10);
        dialogInstallSnoozeBox.maxWidth(60);
        dialogInstallSnoozeBox.setAlignment(Pos.BOTTOM_RIGHT);

        return dialogInstallSnoozeBox;
    }

    /**
     * The button hides the given stage rather than closing it, so the same instance can be shown
     * again later.
     */
    default Button createCloseButton(Stage instance)
    {
        Button closeButton = new Button("X");
        closeButton.setId("closeButton"); // Set the ID for the close button.
        closeButton.setStyle("-fx-background-color: transparent");
        closeButton.setFont(Font.font(null, FontWeight.BOLD, 14));
        closeButton.setOnMouseEntered(e -> closeButton.setTextFill(Color.BROWN));
        closeButton.setOnMouseExited(e -> closeButton.setTextFill(Color.GREY));
        closeButton.setTextFill(Color.GREY);
        closeButton.setOnMouseClicked(e ->
        {
            if (instance.isShowing())
                instance.hide();
        });

        return closeButton;
    }

    default ImageView createImageView() {
        // The leading slash resolves the logo from the classpath root whatever the implementing
        // class's package; a missing file fails at once through requireNonNull.
        Image image = new Image(Objects.requireNonNull(getClass().getResource("/DranotiaLogo_128.png")).toExternalForm());
        ImageView imageView = new ImageView(image);
        imageView.setFitHeight(20);
        imageView.setFitWidth(20);
        imageView.setPreserveRatio(true);

        return imageView;
    }

    /**
     * Children are added in display order: logo, header text, spacer, close button.
     */
    default HBox createHeaderBox(Label headerLabel, Button closeButton) {
        // Logo
        ImageView imageView = createImageView();

        HBox spacerBox = createSpacerBox();

        HBox headerBox = new HBox(5);
        headerBox.getChildren().add(imageView);
        headerBox.getChildren().add(headerLabel);
        headerBox.getChildren().add(spacerBox);
        headerBox.getChildren().add(closeButton);

        return headerBox;
    }

    default HBox createContentHBox(Label contentLabel) {
        HBox contentHBox = new HBox(5);
        contentHBox.setPadding(new Insets(5, 15, 5, 15));
        contentHBox.getChildren().add(contentLabel);

        return contentHBox;
    }

    /**
     * Measures the name in the given font and removes one character per pass from its middle,
     * replacing them with an ellipsis, until the rendered width is at most maxWidth.
     */
    static String truncateFilename(String filename, double maxWidth, Font font) {
        Text text = new Text(filename);
        text.setFont(font);
        while (text.getLayoutBounds().getWidth() > maxWidth) {
            // Asks for a result one character shorter; for example "abcdefghij" becomes
            // "abc...hij", and later passes shorten the already abbreviated string again.
            String abbreviated = StringUtils.abbreviateMiddle(filename, "...", filename.length() - 1);
            // Stop once the name cannot be shortened any further
            if (abbreviated.equals(filename)) {
                break;
            }
            filename = abbreviated;
            text.setText(filename);
        }
        // The Text node always holds the latest shortened name, or the original when no shortening
        // was needed.
        return text.getText();
    }
}
