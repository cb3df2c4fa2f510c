/*
 * Shows a borderless, non-modal message box with a single OK button, built from the same
 * DialogUtils pieces as the snooze notice. The constructor assembles the layout with an empty
 * content label and starts a two-minute timer, and showDialog then sets the text and shows the
 * stage. OK hides the stage and stops the timer, and the timer hides the stage if it is still
 * showing when it fires. Nothing is written to standard output.
 */
package com.dranotia.lpmc.forms;

import com.dranotia.lpmc.helpers.LocalizationHelper;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class UpdateNotificationDialog extends Stage implements DialogUtils {


    public static final int NOTIFICATION_DURATION_MINUTES = 2;
    private static final int NOTIFICATION_WIDTH = 460;
    private static final int NOTIFICATION_HEIGHT = 180;
    private static final String UPDATE_OK_LABEL = "ok_label";
    private static final String LPMC_HEADER = "lpmc_header";
    private static final String FONT_ARIAL = "Arial";

    private final Stage owner;
    private final LocalizationHelper localizationHelper;
    /**
     * Created and started in initializeDialogProperties and stopped by the OK handler; it counts
     * from construction, so a dialog shown after it has fired is no longer hidden by it.
     */
    private Timeline timeline;
    /**
     * Kept as a field because showDialog replaces its text after construction; it starts out
     * empty.
     */
    private Label contentLabel;
    public UpdateNotificationDialog(Stage owner, LocalizationHelper localizationHelper) {
        this.owner = owner;
        this.localizationHelper = localizationHelper;
        initializeDialogProperties();
    }

    private void initializeDialogProperties() {
        final Button oKBtn = createButton(localizationHelper.getLocalizedString(UPDATE_OK_LABEL));

        // initStyle is only allowed before a stage is first shown, so the owner must not be
        // visible yet unless it is already UTILITY; opacity 0 keeps the owner out of sight.
        if (owner.getStyle() != StageStyle.UTILITY) {
            owner.initStyle(StageStyle.UTILITY);
        }
        owner.setOpacity(0);

        Label headerLabel = new Label(localizationHelper.getLocalizedString(LPMC_HEADER));
        headerLabel.setId("titleLabel");
        headerLabel.setFont(Font.font(FONT_ARIAL, FontWeight.BOLD, 14));
        headerLabel.setTextFill(Color.WHITE);
        headerLabel.setMinWidth(270);

        // Create the user message which will be displayed.
        contentLabel = new Label();
        populateContentLabel(contentLabel);

        initModality(Modality.NONE);
        initOwner(owner);
        initStyle(StageStyle.TRANSPARENT);


        final HBox dialogHbox = createDialogHbox();
        final VBox dialogMessageBox = createDialogMessageBox();
        // Reuses the DialogUtils button-row box, which here holds only the OK button.
        final HBox dialogInstallSnoozeBox = createDialogInstallSnoozeBox();
        final HBox headerBox = createHeaderBox(headerLabel, createCloseButton(UpdateNotificationDialog.this));
        final HBox contentHBox = createContentHBox(contentLabel);

        dialogInstallSnoozeBox.getChildren().add(oKBtn);

        dialogMessageBox.getChildren().add(headerBox);
        dialogMessageBox.getChildren().add(contentHBox);
        dialogMessageBox.getChildren().add(dialogInstallSnoozeBox);
        dialogHbox.getChildren().add(dialogMessageBox);

        setDialogStyle(UpdateNotificationDialog.this,dialogHbox,NOTIFICATION_WIDTH,NOTIFICATION_HEIGHT);
        final Stage dialog = this;
        timeline = new Timeline();
        // This fires once and does nothing if the user has already dismissed the dialog or it was
        // never shown.
        timeline.getKeyFrames().add(new KeyFrame(Duration.minutes(NOTIFICATION_DURATION_MINUTES), actionEvent -> {
            if (dialog.isShowing()) {
                this.hide();
            }
        }));
        timeline.play();
    }

    /**
     * Shows the stage without blocking; a second call while it is visible only replaces the text.
     */
    public void showDialog(String message){
        contentLabel.setText(message);
        this.show();
    }
    private Button createButton(String label) {
        Button newBtn = new Button(label);
        newBtn.setId("ok_btn");

        newBtn.setStyle("-fx-background-color: rgba(11,224,68, 0.90);");
        newBtn.setMinWidth(30);
        newBtn.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 14));
        // Hover switches the label between bold and normal at size 14.
        newBtn.setOnMouseEntered(e->{ newBtn.setFont(Font.font(FONT_ARIAL, FontWeight.BOLD, 14));});
        newBtn.setOnMouseExited(e->{ newBtn.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 14));});
        newBtn.setTextFill(Color.WHITE);
        // The isShowing guard ignores clicks once the stage is hidden, and stopping the timer
        // cancels the pending automatic hide.
        newBtn.setOnMouseClicked(e->{
            if (this.isShowing()) {
                this.hide();
                timeline.stop();
            }
        });
        return newBtn;
    }

}
