/*
 * Makes Print depend on a disclaimer in a printer-picker dialog: a warning label, two bulleted
 * messages and a confirmation checkbox sit in a panel placed above the dialog's bottom section.
 * The checkbox starts disabled; selecting a printer shows the panel, enables and unticks the
 * checkbox and disables Print, and from then on the checkbox listener from
 * PrintOptionChangeListeners controls Print. Clearing the selection or using the search box resets
 * the confirmation. When no printers are given, the list shows a fixed no-printers label instead
 * of loading any.
 */
package com.dranotia.lpmc.forms.offlineprint;

import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.utilities.UIUtility;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import java.util.List;
import java.util.Objects;

import javafx.css.StyleableProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Stage;

public class OfflineNotificationDialog extends CommonPrinterNotificationDialog {

    private static final String OFFLINE_PRINT_CONFIRMATION_MSG = "offline_print_confirmation_message";
    private static final String OFFLINE_PRINT_DISCLAIMER_MSG_1 = "offline_print_disclaimer_message_1";
    private static final String OFFLINE_PRINT_DISCLAIMER_MSG_2 = "offline_print_disclaimer_message_2";

    private final CheckBox disclaimerAcceptedCheckBox;
    private final VBox disclaimerAcceptedVBox;
    private final VBox disclaimerAcceptedExternalVBox;
    /**
     * Read once when the class loads and shared by every instance.
     */
    private static final String FONT = UIUtility.getFontFamily();

    public OfflineNotificationDialog(Stage owner, LocalizationHelper localizationHelper, List<Printer> printers,
                                     String userName, String errorMessage, String errorConstant) {
        super(owner, localizationHelper, printers, userName, errorMessage, errorConstant);
        this.owner = owner;
        this.localizationHelper = localizationHelper;

        // The constructor only builds the nodes; fonts, ids, styles and listeners are applied in
        // initializeDialogProperties.
        this.disclaimerAcceptedCheckBox = new CheckBox(localizationHelper.getLocalizedString(OFFLINE_PRINT_CONFIRMATION_MSG));
        HBox disclaimerAcceptedCheckBoxHBox = new HBox(this.disclaimerAcceptedCheckBox);
        disclaimerAcceptedCheckBoxHBox.setPadding(new Insets(0,0,0,20));
        VBox bulletedList = getDisclaimerMessageVBox();

        this.disclaimerAcceptedVBox = new VBox(5,
            bulletedList,
            disclaimerAcceptedCheckBoxHBox,
            createSpacerBox(0, 10));
        this.disclaimerAcceptedExternalVBox = new VBox();
        // Called last because initializeDialogProperties uses the disclaimer fields, which would
        // still be null before this point.
        initializeDialogProperties();
    }

    @Override
    protected void initializeDialogProperties() {
        initializeStage();

        disclaimerAcceptedCheckBox.setFont(Font.font(FONT, FontWeight.SEMI_BOLD, 16));
        disclaimerAcceptedCheckBox.setId("offlineDisclaimerCheckBox");
        // Disabled until a printer is selected, so the disclaimer cannot be accepted before a
        // printer is chosen.
        disclaimerAcceptedCheckBox.setDisable(true);
        disclaimerAcceptedCheckBox.selectedProperty().addListener(PrintOptionChangeListeners.createCheckBoxListener(getPrintButton(),getPrinterList()));

        disclaimerAcceptedVBox.getStyleClass().add("footer-bar-no-padding");

        disclaimerAcceptedExternalVBox.setPadding(new Insets(0,20,10,20));
        disclaimerAcceptedExternalVBox.getChildren().add(disclaimerAcceptedVBox);

        // The base setup builds the main container, so the disclaimer panel can only be inserted
        // after it.
        super.initializeDialogProperties();
        VBox mainContainer = getMainContainer();

        if (getPrintErrorExternalVBox().isVisible()) {
            // Needs at least two children. Example: with four children the panel goes in at index
            // 2, before the last two, when the error is shown, otherwise at index 3, before the
            // last one.
            mainContainer.getChildren().add(mainContainer.getChildren().size() - 2, disclaimerAcceptedExternalVBox);
            // While a print error is shown the disclaimer stays hidden and takes no space; the
            // selection listener shows it later.
            disclaimerAcceptedExternalVBox.setVisible(false);
            disclaimerAcceptedExternalVBox.setManaged(false);
            setHeight(600);
        }
        else
            mainContainer.getChildren().add(mainContainer.getChildren().size() - 1, disclaimerAcceptedExternalVBox);

        // The white fill given here is replaced by the transparent fill on the next line.
        Scene dialogScene = new Scene(getMainContainer(), MAX_WIDTH_DIALOG_SCENE, -1, Color.WHITE);
        dialogScene.setFill(Color.TRANSPARENT);
        dialogScene.getStylesheets().add(Objects.requireNonNull(getClass().getResource("/style.css")).toExternalForm());
        setScene(dialogScene);
    }

    @Override
    protected void adjustTabAndWindowHeight(TabPane tabPane) {
        tabPane.setPrefHeight(400);
        // 660 is also the height the selection listener sets once the disclaimer becomes visible.
        setHeight(660);
    }

    @Override
    protected StackPane handleNoPrintersFound(GridPane mainGridPane) {
        // Unlike the direct-print dialog, nothing is fetched here; an empty list just shows the
        // label.
        configurePrinterList();
        final Label noPrinterFoundLabel = new Label(
            localizationHelper.getLocalizedString("offline_no_printer_found_message"));
        noPrinterFoundLabel.setFont(Font.font(FONT, FontWeight.SEMI_BOLD, 9));
        getPrinterList().setPlaceholder(noPrinterFoundLabel);
        HBox printerListHBox = new HBox(0);
        printerListHBox.getChildren().addAll(getPrinterList());
        VBox content = new VBox(10, printerListHBox);
        content.setAlignment(Pos.TOP_CENTER);
        return new StackPane(content);
    }

    @Override
    protected void setUpPrinterListViewEvents() {
        final Printer lastUsedPrinter = getLastUsedPrinter();
        getPrinterList().getSelectionModel().selectedItemProperty()
            .addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    if (lastUsedPrinter != null) {
                        if (newValue.getIpAddress().equals(lastUsedPrinter.getIpAddress())) {
                            updatePrinterPropertiesBasedOnLastUsedPrinter(lastUsedPrinter);
                        } else {
                            initializePrinterSettings();
                        }
                    } else {
                        initializePrinterSettings();
                    }
                    // No height change here, since 660 is set below for every selection, with or
                    // without an error.
                    if (getPrintErrorExternalVBox().isVisible()) {
                        getPrintErrorExternalVBox().setManaged(false);
                        getPrintErrorExternalVBox().setVisible(false);
                        getApplyPrinterSettingsCheckBox().setSelected(false);
                    }
                    disclaimerAcceptedExternalVBox.setVisible(true);
                    disclaimerAcceptedExternalVBox.setManaged(true);
                    setHeight(660);
                    disclaimerAcceptedCheckBox.setDisable(false);
                    // Every new selection unticks the box, so the disclaimer must be accepted
                    // again for each printer and Print starts disabled.
                    disclaimerAcceptedCheckBox.setSelected(false);
                    getPrintButton().setDisable(!disclaimerAcceptedCheckBox.isSelected());


                } else {
                    // With no selection, both the checkbox and Print are disabled so nothing can
                    // be printed.
                    disclaimerAcceptedCheckBox.setDisable(true);
                    getPrintButton().setDisable(true);
                }
            });
    }

    @Override
    protected void setUpAdditionalSearchBoxActions(boolean isPrinterSelected) {
        // Searching drops any earlier acceptance; Print stays disabled until the box is ticked
        // again, and the box is usable only while a printer is selected.
        disclaimerAcceptedCheckBox.setSelected(false);
        disclaimerAcceptedCheckBox.setDisable(!isPrinterSelected);
        getPrintButton().setDisable(true);
    }

    @Override
    protected void addRememberMeCheckbox() {
        // Intentionally empty: this dialog has no remember-me checkbox
    }

    private VBox getDisclaimerMessageVBox() {
        VBox bulletedList = new VBox(4);

        // Create an Image object
        Image disclaimerImage = new Image(Objects.requireNonNull(getClass().getResource("/ConnectionError.png")).toExternalForm());
        // Create an ImageView
        ImageView disclaimerImageView = new ImageView(disclaimerImage);
        // Create a Label
        Label disclaimerLabel = new Label(localizationHelper.getLocalizedString("offline_print_disclaimer_label"));

        // Set the size of the ImageView
        disclaimerImageView.setFitHeight(14);
        // With preserveRatio the image fits inside a 14 by 14 box without distortion.
        disclaimerImageView.setFitWidth(14);
        disclaimerImageView.setPreserveRatio(true);

        // set the graphic through its styleable property
        ((StyleableProperty) disclaimerLabel.graphicProperty()).applyStyle(null, disclaimerImageView);
        disclaimerLabel.getStyleClass().add("disclaimer-label");
        // An unbounded max width lets the label stretch across the full width of the VBox.
        disclaimerLabel.setMaxWidth(Double.MAX_VALUE);
        disclaimerLabel.setMinHeight(35);

        bulletedList.getChildren().add( disclaimerLabel);

        HBox spacerBox = createSpacerBox(0, 8);
        bulletedList.getChildren().add(spacerBox);

        String[] bulletedDisclaimerMsg = {
            localizationHelper.getLocalizedString(OFFLINE_PRINT_DISCLAIMER_MSG_1),
            localizationHelper.getLocalizedString(OFFLINE_PRINT_DISCLAIMER_MSG_2)
        };

        // Each message becomes a bullet and its text in one TextFlow, so wrapped lines stay
        // together, indented 25 pixels from the left.
        for (String disclaimerMsg : bulletedDisclaimerMsg) {
            Text bullet = new Text("\u2022 ");
            Text text = new Text(disclaimerMsg);
            text.setFont(Font.font(FONT, FontWeight.NORMAL, 12));
            TextFlow flow = new TextFlow(bullet, text);
            HBox spacer = new HBox();
            spacer.setPadding(new Insets(0,10,3,25));
            spacer.getChildren().add(flow);
            bulletedList.getChildren().add(spacer);
        }

        return bulletedList;
    }
}
