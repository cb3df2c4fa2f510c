/*
 * Shows a borderless, translucent toast in the bottom-right corner of the primary screen with a
 * logo, a bold title, body text and a close button. The constructor builds the whole layout, makes
 * the owner a fully transparent utility stage, and starts a ten-second timer that hides the toast.
 * showDialog only fills the two labels and shows the stage. Because the timer starts in the
 * constructor, the ten seconds run from creation rather than from showDialog, and the timer fires
 * only once.
 */
package com.dranotia.lpmc.forms;

import java.util.Objects;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class NotificationDialog extends Stage implements DialogUtils{
    /**
     * Seconds after construction at which the timer hides the dialog.
     */
    public static final int NOTIFICATION_DURATION = 10;
    private static final int NOTIFICATION_WIDTH = 450;
    private static final int NOTIFICATION_HEIGHT = 120;

    private final Stage owner;

    /**
     * Kept as fields so showDialog can replace their text after the layout is built.
     */
    private Label headerLabel;
    private Label contentLabel;

    public NotificationDialog(Stage owner) {
        this.owner = owner;
        initializeDialogProperties();
    }
    private void initializeDialogProperties() {
        // As with any initStyle call, this throws if the owner was already shown and is not yet a
        // utility stage.
        if(owner.getStyle() != StageStyle.UTILITY) { owner.initStyle(StageStyle.UTILITY); }
        // Full transparency keeps the owner invisible while it still serves as this dialog's
        // owner.
        owner.setOpacity(0);

        headerLabel = new Label();
        headerLabel.setId("titleLabel");
        headerLabel.setWrapText(true);
        headerLabel.setFont(Font.font("Arial", FontWeight.BOLD, 18));
        headerLabel.setTextFill(Color.WHITE);

        contentLabel = new Label();
        contentLabel.setWrapText(true);
        contentLabel.setId("contentLabel");
        contentLabel.setFont(Font.font("Arial", FontWeight.NORMAL, 12));
        contentLabel.setTextFill(Color.WHITE);

        initModality(Modality.NONE);
        initOwner(owner);
        // TRANSPARENT removes window decorations and background, so the semi-transparent box
        // background is the only visible surface.
        initStyle(StageStyle.TRANSPARENT);

        HBox dialogHbox = new HBox(20);

        dialogHbox.setStyle("-fx-background-color: rgba(64,64,64, 0.90);");
        dialogHbox.setPadding(new Insets(10,10, 10,20));

        dialogHbox.setAlignment(Pos.CENTER_LEFT);

        VBox dialogMessageBox = new VBox(20);
        // A fixed CSS width of 275 gives the wrapping labels a set width to wrap at.
        dialogMessageBox.setStyle("-fx-min-width:275; -fx-max-width:275;");
        dialogMessageBox.setAlignment(Pos.CENTER_LEFT);

        VBox dialogCloseBox = new VBox(0);
        dialogCloseBox.maxWidth(20);
        dialogCloseBox.setAlignment(Pos.TOP_RIGHT);

        //Close Button (x)
        Button closeButton = new Button("x");
        closeButton.setId("closeButton"); // Set the ID for the close button.
        closeButton.setStyle("-fx-background-color: transparent");
        closeButton.setFont(Font.font(null, FontWeight.NORMAL, 14));
        closeButton.setOnMouseEntered(e -> closeButton.setFont(Font.font(null, FontWeight.BOLD, 14)));
        closeButton.setOnMouseExited(e -> closeButton.setFont(Font.font(null, FontWeight.NORMAL, 14)));
        closeButton.setTextFill(Color.WHITE);
        closeButton.setOnMouseClicked(e ->
        {
            // Hides rather than closes, so later showDialog calls can reuse this stage.
            if (isShowing())
                hide();
        });

        // Logo
        Image image = new Image(Objects.requireNonNull(getClass().getResource("/DranotiaLogo_128.png")).toExternalForm());

        ImageView imageView = new ImageView(image);
        imageView.setFitHeight(80);
        imageView.setFitWidth(80);
        imageView.setPreserveRatio(true);

        dialogHbox.getChildren().add(imageView);

        //Dialog title / content label
        dialogMessageBox.getChildren().add(headerLabel);
        dialogMessageBox.getChildren().add(contentLabel);

        // Add the message box next to the icon image view
        dialogHbox.getChildren().add(dialogMessageBox);

        // Add the close button to the scene
        dialogCloseBox.getChildren().add(closeButton);

        dialogHbox.getChildren().add(dialogCloseBox);

        // Installs the scene at 450 by 120 and positions the stage; it runs after all children are
        // added because it fixes the scene to this box.
        setDialogStyle(this, dialogHbox, NOTIFICATION_WIDTH, NOTIFICATION_HEIGHT);

        Timeline timeline = new Timeline();
        // A single key frame with the default cycle count fires once; hiding is skipped when the
        // user already closed the dialog.
        timeline.getKeyFrames().add(new KeyFrame(Duration.seconds(NOTIFICATION_DURATION), e -> {
            if(isShowing())
                hide();
        }));
        timeline.play();
    }

    /**
     * Can be called again on the same instance; the labels are overwritten and show has no extra
     * effect if the stage is already visible.
     */
    public void showDialog(String title, String content) {
        headerLabel.setText(title);
        contentLabel.setText(content);
        show();
    }
}
