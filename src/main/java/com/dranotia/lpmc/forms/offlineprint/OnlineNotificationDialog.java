/*
 * Builds a single-button notification window that extends LCSStateNotificationDialog, with a
 * localized header next to an icon and a body message that holds a filename. The constructor
 * creates the OK button and the body label first, and only then calls initializeDialogProperties.
 * That method stacks a separator, the header, another separator, the body and the button row into
 * one scene. showDialog later rewrites the body text with the given filename and shows the window,
 * and the OK action hides it again.
 */
package com.dranotia.lpmc.forms.offlineprint;

import com.dranotia.lpmc.forms.DialogUtils;
import com.dranotia.lpmc.forms.offlineprint.custom.CustomOfflineButtonCreator;
import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.utilities.UIUtility;

import java.util.Objects;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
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
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

public class OnlineNotificationDialog extends LCSStateNotificationDialog {

  private static final int MAX_WIDTH_LABEL_TEXTFLOW = 450;
  private static final int MAX_WIDTH_HBOX = 495;
  private static final String OK_BTN_LABEL = "ok_label";
  private static final String ONLINE_NOW_DESCRIPTION = "online_now_description";
  private static final String ONLINE_NOW_DESCRIPTION2 = "online_now_description2";
  private static final int MAX_DIALOG_WIDTH = 500;
  private static final int MAX_DIALOG_HEIGHT = 290;
  private static final String FONT = UIUtility.getFontFamily();

  private final Button okBtn;

  private final Label descriptionBodyLabel;

  public OnlineNotificationDialog(Stage owner, LocalizationHelper localizationHelper) {
    super(owner, localizationHelper);
    // Sets the owner and localizationHelper fields that this class does not declare, before the
    // button and labels below read localized strings through the helper.
    this.owner = owner;
    this.localizationHelper = localizationHelper;
    this.okBtn = CustomOfflineButtonCreator.createButton(localizationHelper
        .getLocalizedString(OK_BTN_LABEL), "okButton", getOkBtnAction());
    this.okBtn.getStyleClass().add("ok-button");
    this.descriptionBodyLabel =
        new Label(localizationHelper.getLocalizedString(ONLINE_NOW_DESCRIPTION2));
    // Must stay last: the layout methods add okBtn and descriptionBodyLabel, which are final
    // fields assigned just above and would still be null if this call moved earlier.
    initializeDialogProperties();
  }

  @Override
  protected void initializeDialogProperties() {
    initializeStage();

    VBox dialogMessageBox = new VBox(0);
    dialogMessageBox.getChildren().add(createSeparatorBox());
    dialogMessageBox.getChildren().add(createHeaderDescriptionBox());
    dialogMessageBox.getChildren().add(createSeparatorBox());
    dialogMessageBox.getChildren().add(createDescriptionBodyBox());
    dialogMessageBox.getChildren().add(createButtonBox());

    HBox dialogHbox = new HBox();
    dialogHbox.setAlignment(Pos.CENTER);
    dialogHbox.getChildren().add(dialogMessageBox);

    // The scene is 515 by 290 pixels, 15 wider than the 500-pixel content width. The white fill
    // given here is replaced by transparent on the next line.
    Scene dialogScene = new Scene(dialogHbox, MAX_DIALOG_WIDTH + 15, MAX_DIALOG_HEIGHT, Color.WHITE);
    dialogScene.setFill(javafx.scene.paint.Color.TRANSPARENT);
    // requireNonNull makes a missing /style.css on the classpath fail with a NullPointerException
    // when the dialog is built.
    dialogScene
        .getStylesheets()
        .add(Objects.requireNonNull(getClass().getResource("/style.css")).toExternalForm());

    setScene(dialogScene);
  }


  /**
   * Takes the label's font, which createDescriptionBodyBox set to 16-point semi-bold. It passes
   * that font, the name and the 500-pixel width to DialogUtils.truncateFilename and fills the
   * ONLINE_NOW_DESCRIPTION2 format with the result. This replaces the unformatted text the label
   * got in the constructor, and it happens again on every call.
   */
  public void showDialog(String filename) {
    Font font = descriptionBodyLabel.getFont();

    descriptionBodyLabel.setText(localizationHelper
        .getFormattedString(ONLINE_NOW_DESCRIPTION2, DialogUtils.truncateFilename(filename, MAX_DIALOG_WIDTH, font)));
    show();
  }

  /**
   * Styles the shared descriptionBodyLabel instead of creating a new label, so later text set by
   * showDialog appears in this node. The minimum height of 145 keeps room for wrapped lines.
   */
  protected HBox createDescriptionBodyBox() {
    descriptionBodyLabel.setWrapText(true);
    descriptionBodyLabel.setId("descriptionBodyLabel");
    descriptionBodyLabel.setFont(Font.font(FONT, FontWeight.SEMI_BOLD, 16));
    descriptionBodyLabel.setTextFill(Color.BLACK);
    descriptionBodyLabel.setPrefWidth(MAX_DIALOG_WIDTH);

    HBox descHBox = new HBox(5);
    descHBox.setMaxWidth(MAX_DIALOG_WIDTH);
    descHBox.setMinHeight(145);
    descHBox.setPadding(new Insets(15, 15, 15, 20));
    descHBox.setAlignment(Pos.CENTER);
    descHBox.setPrefWidth(MAX_DIALOG_WIDTH);
    descHBox.getChildren().add(descriptionBodyLabel);

    return descHBox;
  }

  /**
   * The header row holds a 38-pixel icon with 10 pixels of right padding, then wrapped text capped
   * at 450 pixels so it fits inside the grey box capped at 495.
   */
  private Node createHeaderDescriptionBox() {
    Label descriptionLabel =
        new Label(localizationHelper.getLocalizedString(ONLINE_NOW_DESCRIPTION));
    descriptionLabel.setWrapText(true);
    descriptionLabel.setId("descriptionLabel");
    descriptionLabel.setFont(Font.font(FONT, FontWeight.SEMI_BOLD, 20));
    descriptionLabel.setTextFill(Color.BLACK);
    descriptionLabel.setMaxWidth(MAX_WIDTH_LABEL_TEXTFLOW);
    TextFlow textFlow = new TextFlow(descriptionLabel);
    textFlow.setMaxWidth(MAX_WIDTH_LABEL_TEXTFLOW);

    // Fails with a NullPointerException at construction if /lcs_online.png is not on the
    // classpath.
    Image image =
        new Image(
            Objects.requireNonNull(getClass().getResource("/lcs_online.png")).toExternalForm());
    ImageView imageView = new ImageView(image);
    imageView.setFitHeight(38);
    imageView.setFitWidth(38);
    imageView.setPreserveRatio(true);

    VBox imageVBox = new VBox(0);
    imageVBox.getChildren().add(imageView);

    imageVBox.setAlignment(Pos.CENTER);
    imageVBox.setPadding(new Insets(0, 10, 0, 0));

    VBox descriptionVBox = new VBox();
    descriptionVBox.getChildren().add(textFlow);

    HBox descriptionHBox = new HBox(5);
    descriptionHBox.setStyle("-fx-background-color: #F6F6F5;");

    descriptionHBox.setPadding(new Insets(15, 15, 15, 15));

    descriptionHBox.getChildren().add(imageVBox);
    descriptionHBox.getChildren().add(descriptionVBox);
    descriptionHBox.setMaxWidth(MAX_WIDTH_HBOX);

    return descriptionHBox;
  }

  /**
   * The isShowing check makes a trigger that arrives after the window is hidden do nothing, such
   * as a second click or key press. Otherwise the action prints to standard output and hides the
   * window.
   */
  private Runnable getOkBtnAction() {
    return () -> {
      if (isShowing()) {
        System.out.println("response:");
        hide();
      }
    };
  }
  
  /**
   * Returns a right-aligned row holding only okBtn, padded 10 pixels top and bottom and 15 pixels
   * left and right.
   */
  private HBox createButtonBox() {

    HBox spacerBox = new HBox();
    spacerBox.setMinWidth(5);
    HBox buttonsHBox = new HBox(10);
    buttonsHBox.maxWidth(70);

    buttonsHBox.setPadding(new Insets(10, 15, 10, 15));
    buttonsHBox.setAlignment(Pos.BOTTOM_RIGHT);

    buttonsHBox.getChildren().add(okBtn);

    return buttonsHBox;
  }
}
