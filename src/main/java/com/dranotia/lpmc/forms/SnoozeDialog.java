/*
 * Shows a borderless, non-modal update notice with install-later and install-now buttons, and
 * reports the choice on standard output as a line such as response:installLaterButton. The
 * constructor builds everything through initializeDialogProperties, using the DialogUtils helpers
 * for the boxes, the close button and the styling, and then starts one five-minute timer. A button
 * click hides the stage and stops the timer. If the timer fires while the stage is still showing,
 * it reports installNowButton and hides the stage, so giving no answer counts as install now.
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

public class SnoozeDialog extends Stage implements DialogUtils {


    /**
     * This is public so callers can tell how long the notice waits before choosing install now;
     * the timer counts from construction, not from when the stage is shown.
     */
    public static final int NOTIFICATION_DURATION_MINUTES = 5;
    private static final int NOTIFICATION_WIDTH = 460;
    private static final int NOTIFICATION_HEIGHT = 180;
    private static final String INSTALL_NOW_LABEL = "install_now_label";
    private static final String INSTALL_LATER_LABEL = "install_later_label";
    private static final String INSTALL_NOW_OR_LATER_MESSAGE = "install_now_or_later_msg";
    private static final String UPDATE_AVAILABLE_HEADER = "lpmc_update_header";
    private static final String FONT_ARIAL = "Arial";

    private final Stage owner;
    private final LocalizationHelper localizationHelper;
    /**
     * Created and started at the end of initializeDialogProperties and stopped by each button
     * handler; the handlers only read it on click, after construction has finished.
     */
    private Timeline timeline;

    public SnoozeDialog(Stage owner, LocalizationHelper localizationHelper) {
        this.owner = owner;
        this.localizationHelper = localizationHelper;
        initializeDialogProperties();
    }

    private void initializeDialogProperties() {
        final Button installNowBtn = createButton(localizationHelper.getLocalizedString(INSTALL_NOW_LABEL), "installNowButton");
        Button installLaterButton = createButton(localizationHelper.getLocalizedString(INSTALL_LATER_LABEL), "installLaterButton");
        // Style the buttons.
        installLaterButton.setStyle("-fx-background-color: rgba(134,125,130, 0.8);-fx-border-color: green;-fx-border-radius: 5;");

        installNowBtn.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 13));
        installLaterButton.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 13));

        // initStyle is only allowed before a stage is first shown, so the owner must not be
        // visible yet unless it is already UTILITY; opacity 0 then keeps the owner itself out of
        // sight.
        if (owner.getStyle() != StageStyle.UTILITY) {
            owner.initStyle(StageStyle.UTILITY);
        }
        owner.setOpacity(0);

        Label headerLabel = new Label(localizationHelper.getLocalizedString(UPDATE_AVAILABLE_HEADER));
        headerLabel.setId("titleLabel");
        headerLabel.setFont(Font.font(FONT_ARIAL, FontWeight.BOLD, 14));
        headerLabel.setTextFill(Color.WHITE);
        headerLabel.setMinWidth(270);

        // Create the user message which will be displayed.
        Label contentLabel = new Label(localizationHelper.getLocalizedString(INSTALL_NOW_OR_LATER_MESSAGE));
        populateContentLabel(contentLabel);

        // These init calls must come before this stage is ever shown, which is why they run during
        // construction.
        initModality(Modality.NONE);
        initOwner(owner);
        initStyle(StageStyle.TRANSPARENT);


        final HBox dialogHbox = createDialogHbox();
        final VBox dialogMessageBox = createDialogMessageBox();
        final HBox dialogInstallSnoozeBox = createDialogInstallSnoozeBox();
        final HBox headerBox = createHeaderBox(headerLabel, createCloseButton(SnoozeDialog.this));
        final HBox contentHBox = createContentHBox(contentLabel);

        // Install later is added first so it sits to the left of Install now in the row.
        dialogInstallSnoozeBox.getChildren().add(installLaterButton);
        dialogInstallSnoozeBox.getChildren().add(installNowBtn);

        dialogMessageBox.getChildren().add(headerBox);
        dialogMessageBox.getChildren().add(contentHBox);
        dialogMessageBox.getChildren().add(dialogInstallSnoozeBox);

        dialogHbox.getChildren().add(dialogMessageBox);

        // The 460 by 180 size is passed with the root box to the shared DialogUtils styling.
        setDialogStyle(SnoozeDialog.this,dialogHbox,NOTIFICATION_WIDTH,NOTIFICATION_HEIGHT);
        final Stage dialog = this;
        timeline = new Timeline();
        // A Timeline plays one cycle by default, so this fires once; the isShowing check stops a
        // hidden or never-shown dialog from printing a response.
        timeline.getKeyFrames().add(new KeyFrame(Duration.minutes(NOTIFICATION_DURATION_MINUTES), actionEvent -> {
            if (dialog.isShowing()) {
                System.out.println("response:installNowButton");
                this.hide();
            }
        }));
        timeline.play();
    }

    private Button createButton(String label,String id) {
        Button newBtn = new Button(label);
        newBtn.setId(id);

        // Both buttons start with this green background; the later setStyle call on the
        // install-later button then replaces it with grey and a green border.
        newBtn.setStyle("-fx-background-color: rgba(11,224,68, 0.90);");
        newBtn.setMinWidth(100);
        newBtn.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 14));
        // Hover switches between bold and normal at size 14, so once the mouse has passed over a
        // button, this overrides the size-13 font set in initializeDialogProperties.
        newBtn.setOnMouseEntered(e->{ newBtn.setFont(Font.font(FONT_ARIAL, FontWeight.BOLD, 14));});
        newBtn.setOnMouseExited(e->{ newBtn.setFont(Font.font(FONT_ARIAL, FontWeight.NORMAL, 14));});
        newBtn.setTextFill(Color.WHITE);
        // The id doubles as the reported answer, for example installLaterButton prints
        // response:installLaterButton; the isShowing guard prevents a second report after the
        // stage has been hidden.
        newBtn.setOnMouseClicked(e->{
            if (this.isShowing()) {
                System.out.println("response:"+id);
                this.hide();
                timeline.stop();
            }
        });
        return newBtn;
    }
}
