/*
 * A JavaFX dialog base class that lets the user pick a printer from a searchable list, or type an
 * IP address or host name that is not listed, optionally choose copies, staple, color, duplex and
 * hole-punch settings, and then print its answer as one colon-separated line on standard output
 * before hiding. The constructor only creates controls. The override of initializeDialogProperties
 * assembles the tab pane, footer, optional error panel, button row, search box, settings tab and
 * list, and its order matters because later steps read fields set by earlier ones. The search
 * listener, the print action and the settings controls share printerList, observablePrinters and
 * filteredPrinters. Subclasses supply the empty-list pane, the list event handlers and the tab
 * sizing.
 */
package com.dranotia.lpmc.forms.offlineprint;

import com.dranotia.lpm.parsing.library.parser.constants.Duplex;
import com.dranotia.lpm.parsing.library.parser.constants.HolePunch;
import com.dranotia.lpm.parsing.library.parser.constants.Rendermode;
import com.dranotia.lpm.parsing.library.parser.constants.Staple;
import com.dranotia.lpmc.forms.offlineprint.custom.CustomOfflineButtonCreator;
import com.dranotia.lpmc.forms.offlineprint.custom.PrinterCellFactory;
import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.utilities.UIUtility;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Capabilities;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.client.PrinterProperties;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.css.StyleableProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.StringConverter;

public abstract class CommonPrinterNotificationDialog extends LCSStateNotificationDialog {
    /**
     * Virtual-thread executor handed to every PrinterCellFactory this dialog creates. hide() calls
     * actionOnCloseRequest, which shuts it down, and a shut-down ExecutorService rejects new
     * tasks, so cells cannot start status work once the dialog has been hidden.
     */
    private final ExecutorService printerStatusExecutor = Executors.newVirtualThreadPerTaskExecutor();
    private static final String SEARCH_OR_SELECT_MANUALLY_BY_IP_HOST_NAME = "search_box_prompt_text";
    private static final String UNASSIGNED_PRINTER_ACCESS_NOT_ALLOWED_SEARCH_PROMPT = "search_box_not_allowed_prompt_text";
    /**
     * Localization key shared by the staple, duplex and hole-punch converters, both to label a
     * null value or the PRINTER constant and to map that label back to PRINTER.
     */
    public static final String USE_PRINTER_SETTING = "use_printer_setting";
    public static final String SETTINGS_CHOICE_BOX = "settings-choice-box";
    /**
     * Marks the unknown half of a typed entry: a typed IPv4 address gets this host name and a
     * typed host name gets this IP. Any entry whose IP or host name equals it, ignoring case, is
     * treated as custom by isCustomPrinterSelected and by the removal in
     * addRemoveCustomPrinterFromUserInput.
     */
    public static final String PRINTER_IP_UNKNOWN = "Unknown";

    /**
     * Shows filteredPrinters once configurePrinterList has run. Before that, and always when the
     * printers list is empty, the list has no items.
     */
    private final ListView<Printer> printerList;
    /**
     * Filtered view over observablePrinters whose predicate the search listener replaces on every
     * keystroke. It and observablePrinters stay null unless setUpPrinterList finds printers to
     * show.
     */
    private FilteredList<Printer> filteredPrinters;
    /**
     * Mutable source list copied from printers. Typed entries and the last-used entry are added
     * here, so the caller's list is left untouched.
     */
    private ObservableList<Printer> observablePrinters;
    private final TextField searchBox;
    private final TextField copiesTextField;

    /**
     * Created in setUpCopies. updatePrinterSettingsControlStatus dereferences both buttons, so it
     * must not run before setUpCopies.
     */
    private Button minusButton;
    private Button plusButton;

    private final ChoiceBox<Staple> stapleChoiceBox;
    private final ChoiceBox<Rendermode> colorChoiceBox;
    private final ChoiceBox<Duplex> duplexChoiceBox;
    private final ChoiceBox<HolePunch> holePunchChoiceBox;
    private final Button printBtn;
    private final List<Printer> printers;
    private final VBox printerTabContent;
    private final VBox printerSettingsTabContent;
    private final VBox headerContainer;
    private final VBox footerExternalContainer;
    private final VBox footerContainer;
    private final VBox mainContainer;
    private final String tabTextPrinters;
    private final String tabTextSettings;
    /**
     * Starts hidden and unmanaged so it takes no layout space. configurePrinterList reads its
     * visibility to decide whether to preselect the first printer.
     */
    private final VBox printErrorExternalVBox;
    /**
     * Assigned in getTabPane. The print action calls isDisabled on it, so the tab pane must be
     * built before a print click can happen.
     */
    private Tab settingsTab;
    /**
     * Assigned in getSavePrinterCheckBoxControl. It stays null if a subclass overrides
     * addRememberMeCheckbox without calling it, which is why the print action null-checks it.
     */
    private CheckBox rememberMeCheckBox;
    private final String userName;
    /**
     * Created in initializeDialogProperties before setUpPrinterSettingsTabContent attaches its
     * listener. Its state decides whether settings are appended to the response.
     */
    private CheckBox applyPrinterSettingsCheckBox;
    /**
     * Used both as the search box's maximum width and as the printer list's minimum width, so the
     * two line up.
     */
    public static final int MAX_WIDTH_DIALOG_SCENE = 580;
    /**
     * A localization key, not display text. A non-null, non-empty value causes the error panel to
     * be built and also suppresses the automatic first-row selection.
     */
    protected final String errorMessage;
    /**
     * Substituted for every "{printer}" placeholder in the localized errorMessage text.
     */
    protected final String errorConstant;

    // Message keys
    private static final String CANCEL_BTN_LABEL = "offline_cancel_btn_label";
    private static final String SELECT_PRINTER_MESSAGE = "offline_select_printer_message";
    private static final String TAB_TEXT_PRINTERS = "tab_text_printers";
    private static final String TAB_TEXT_SETTINGS = "tab_text_settings";
    private static final String PRINT_BTN_LABEL = "offline_print_btn_label";
    private static final String SAVE_PRINTER_MSG = "save_printer_msg";
    private static final String SAVE_PRINTER_NOTE = "save_printer_note";
    private static final String APPLY_PRINTER_SETTINGS = "apply_printer_settings";

    /**
     * The font family is read once, when the class loads, and used for every font this dialog
     * sets.
     */
    private static final String FONT = UIUtility.getFontFamily();

    /**
     * Constructs a new CommonPrinterNotificationDialog with the specified parameters.
     *
     * @param owner The owner stage of the dialog
     * @param localizationHelper The helper for localized strings
     * @param printers The list of printers to display
     * @param userName The user whose last used printer is looked up
     * @param errorMessage The localization key of the error message to show, if any
     * @param errorConstant The value replacing the {printer} placeholder in the error message
     */
    protected CommonPrinterNotificationDialog(Stage owner,
                                              LocalizationHelper localizationHelper, List<Printer> printers, String userName, String errorMessage, String errorConstant) {
        // Only creates and stores controls. The layout is assembled later in
        // initializeDialogProperties. The copies field starts at "1" so the plus and minus buttons
        // always have an integer to parse.
        super(owner, localizationHelper);

        // Initialize UI components
        this.userName = userName;
        this.errorMessage = errorMessage;
        this.errorConstant = errorConstant;
        searchBox = new TextField();
        copiesTextField = new TextField("1");
        stapleChoiceBox = new ChoiceBox<>();
        colorChoiceBox = new ChoiceBox<>();
        duplexChoiceBox = new ChoiceBox<>();
        holePunchChoiceBox = new ChoiceBox<>();
        printerList = new ListView<>();
        printerTabContent = new VBox(1);
        printerSettingsTabContent = new VBox(1);
        headerContainer = new VBox();
        footerContainer = new VBox(5);
        footerExternalContainer = new VBox();
        mainContainer = new VBox(headerContainer, footerExternalContainer);
        // getPrintBtnAction is called here, during construction. An override in a subclass
        // therefore runs before that subclass's own field initializers. The returned Runnable
        // reads the dialog's fields only when the button is clicked.
        printBtn = CustomOfflineButtonCreator.createButton(localizationHelper.getLocalizedString(PRINT_BTN_LABEL),
                "printButton", getPrintBtnAction());
        printBtn.getStyleClass().add("print-button");
        this.printers = printers;
        tabTextPrinters = localizationHelper.getLocalizedString(TAB_TEXT_PRINTERS);
        tabTextSettings = localizationHelper.getLocalizedString(TAB_TEXT_SETTINGS);
        printErrorExternalVBox = new VBox();
        // Both flags are set so the hidden panel neither draws nor reserves space.
        // initializeDialogProperties turns both back on when there is an error to show.
        printErrorExternalVBox.setVisible(false);
        printErrorExternalVBox.setManaged(false);
    }

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        show();
    }

    /**
     * Handles the case when no printers are found by delegating to the concrete implementation.
     *
     * @param mainGridPane The grid pane to add the no printers message to
     * @return A StackPane containing the no printers message
     */
    protected abstract StackPane handleNoPrintersFound(GridPane mainGridPane);

    /**
     * Sets up event handlers for the printer list view.
     * This method should be implemented by subclasses to configure
     * event handlers specific to the application's requirements.
     */
    protected abstract void setUpPrinterListViewEvents();

    protected ListView<Printer> getPrinterList() {
        return printerList;
    }

    protected ObservableList<Printer> getObservablePrinters() {
        return observablePrinters;
    }

    protected VBox getMainContainer() {
        return mainContainer;
    }

    protected Button getPrintButton() {
        return printBtn;
    }

    protected VBox getPrintErrorExternalVBox() {
        return printErrorExternalVBox;
    }

    protected CheckBox getApplyPrinterSettingsCheckBox() {
        return applyPrinterSettingsCheckBox;
    }

    protected void actionOnCloseRequest() {
        // shutdownNow also attempts to stop tasks already running, so status work for the list
        // does not outlive the dialog.
        printerStatusExecutor.shutdownNow();
    }

    protected Printer getLastUsedPrinter() {
        // A missing map is replaced by an empty one, so the lookup gives null both when nothing is
        // stored and when this user has no entry.
        return Optional.ofNullable(PrinterAppDataPersistence.getInstance().getPrinterAppData().getLastUsedPrintersByUsers())
                .orElseGet(() -> Map.of())
                .get(userName);
    }

    /**
     * The order of steps is significant. getTabPane creates settingsTab, which the print action
     * needs. The apply-settings checkbox must exist before setUpPrinterSettingsTabContent adds its
     * listener. The error panel's visibility must be set before setUpPrinterList decides whether
     * to preselect a row.
     */
    @Override
    protected void initializeDialogProperties() {

        TabPane tabPane = getTabPane();
        tabPane.setPrefWidth(500);
        // Delegated to the subclass, which sizes the tab pane and window before the tab pane is
        // placed in the header.
        adjustTabAndWindowHeight(tabPane);
        headerContainer.getChildren().addAll(tabPane);
        headerContainer.setPadding(new Insets(10,20,0,20));

        applyPrinterSettingsCheckBox = new CheckBox(localizationHelper.getLocalizedString(APPLY_PRINTER_SETTINGS));
        applyPrinterSettingsCheckBox.setId("applyPrinterSettingsCheckBox");
        applyPrinterSettingsCheckBox.setFont(Font.font(FONT, FontWeight.SEMI_BOLD, 10));
        addRememberMeCheckbox();
        footerExternalContainer.setPadding(new Insets(10,20,10,20));
        // The error block is appended to mainContainer after the header and footer and before the
        // button row, so it appears between the remember-me footer and the buttons.
        if (Objects.nonNull(errorMessage) && !errorMessage.isEmpty()) {
            VBox bulletedList = getErrorMessageVBox();
            VBox printErrorVBox = new VBox(5, bulletedList, createSpacerBox(0, 10));
            printErrorVBox.getStyleClass().add("footer-bar-no-padding");
            printErrorExternalVBox.setPadding(new Insets(0,20,10,20));
            printErrorExternalVBox.getChildren().add(printErrorVBox);
            printErrorExternalVBox.setId("printErrorExternalVBox");
            printErrorExternalVBox.setVisible(true);
            printErrorExternalVBox.setManaged(true);
            mainContainer.getChildren().add(printErrorExternalVBox);
        }
        // createButtonBox also disables the print button, so the dialog starts with printing
        // unavailable until a selection or search enables it.
        mainContainer.getChildren().add(createButtonBox());
        
        // Add "Select a printer" label above the search box
        Label selectAPrinterLabel = new Label(localizationHelper.getLocalizedString(SELECT_PRINTER_MESSAGE));
        selectAPrinterLabel.getStyleClass().add("select-printer-label");
        
        searchBox.setPromptText(localizationHelper.getLocalizedString(SEARCH_OR_SELECT_MANUALLY_BY_IP_HOST_NAME));
        searchBox.getStyleClass().add("search-box");
        searchBox.setId("searchBox");
        searchBox.setMaxWidth(MAX_WIDTH_DIALOG_SCENE);
        // The listener dereferences filteredPrinters. It works only after configurePrinterList has
        // run, which happens a few lines below in setUpPrinterList when printers is non-empty.
        setSearchBoxListener();

        // Built before the list. It fills in the choice-box defaults and the configured settings,
        // which the print action later reads.
        ScrollPane settingsTabScrollPane = setUpPrinterSettingsTabContent();
        // Built after the error panel's visibility is settled, because configurePrinterList skips
        // preselection while that panel is visible.
        GridPane mainGridPane = setUpPrinterList();
        HBox vSpacer = new HBox();
        vSpacer.setMinHeight(15);
        printerTabContent.getChildren().addAll(vSpacer, selectAPrinterLabel, searchBox, mainGridPane);
        printerSettingsTabContent.getChildren().add(settingsTabScrollPane);
        
        // Set the dialog width
        setWidth(670);
    }

    /**
     * Creates rememberMeCheckBox as a side effect and places it inside the styled footer. A
     * subclass may override this to change or omit the footer.
     */
    protected void addRememberMeCheckbox() {
        VBox savePrinterVBox = getSavePrinterCheckBoxControl();
        footerContainer.getChildren().add(savePrinterVBox);
        footerContainer.getStyleClass().add("footer-bar");
        footerExternalContainer.getChildren().add(footerContainer);
    }

    protected abstract void adjustTabAndWindowHeight(TabPane tabPane);

    /**
     * The printers tab is always added. The settings tab is added and enabled only when the stored
     * configuration's allowChangingPrinterProperties is exactly Boolean.TRUE; a null at any level
     * keeps it out.
     */
    protected TabPane getTabPane() {
        TabPane tabPane = new TabPane();
        Tab printersTab = new Tab(tabTextPrinters, printerTabContent);
        printersTab.setId("printersTab");
        printersTab.setClosable(false);

        settingsTab = new Tab(tabTextSettings, printerSettingsTabContent);
        settingsTab.setId("settingsTab");
        settingsTab.setClosable(false);
        // While it stays disabled, the print action appends no settings, whatever the apply
        // checkbox shows.
        settingsTab.setDisable(true);

        tabPane.getTabs().add(printersTab);

        Optional.ofNullable(PrinterAppDataPersistence.getInstance()
                .getPrinterAppData())
                .ifPresent(printerAppData -> {
                    if (Objects.nonNull(printerAppData.getConfiguration())
                            && Objects.nonNull(printerAppData.getConfiguration().getPrintAssignment())
                            && Objects.nonNull(printerAppData.getConfiguration().getPrintAssignment()
                                .getAllowChangingPrinterProperties())
                            && printerAppData.getConfiguration().getPrintAssignment()
                                    .getAllowChangingPrinterProperties().equals(Boolean.TRUE)) {
                        settingsTab.setDisable(false);
                        tabPane.getTabs().add(settingsTab);
                    }
                });
        return tabPane;
    }

    protected Runnable getPrintBtnAction() {
        return () -> {
            // A click arriving after the dialog is hidden produces no output.
            if (isShowing()) {
                String response = "customInput:" + searchBox.getText();
                // checkIfPrinterSelected runs first because isCustomPrinterSelected dereferences
                // the selected item without a null check.
                if (checkIfPrinterSelected() && isCustomPrinterSelected()) response = "customInput:"
                        + (PRINTER_IP_UNKNOWN.equalsIgnoreCase(printerList.getSelectionModel().getSelectedItem().getIpAddress())
                        ? printerList.getSelectionModel().getSelectedItem().getHostName()
                        : printerList.getSelectionModel().getSelectedItem().getIpAddress());
                else if (checkIfPrinterSelected()) {

                    Printer selectedPrinter = printerList.getSelectionModel().getSelectedItem();
                    response = "selectedInput:" + selectedPrinter.getIpAddress();

                }
                if (Objects.nonNull(rememberMeCheckBox) && rememberMeCheckBox.isSelected())
                    response = response + ":remember";
                // Settings are appended only when the settings tab was enabled in getTabPane and
                // the apply checkbox is ticked.
                if (!settingsTab.isDisabled()) {
                    if (applyPrinterSettingsCheckBox.isSelected())
                        response = response + getPrinterProperties();
                }
                // The dialog's result leaves this class only as this standard-output line, and
                // hide() then closes the dialog and stops the status executor.
                System.out.println(response);
                hide();
            }
        };
    }

    /**
     * An empty printers list hands layout to the subclass and never creates the observable and
     * filtered lists. Otherwise the configured list is placed in column 0, row 1 of the grid.
     */
    protected GridPane setUpPrinterList() {
        GridPane mainGridPane = new GridPane();

        if (printers.isEmpty()) {
            StackPane noPrintersPane = handleNoPrintersFound(mainGridPane);
            mainGridPane.add(noPrintersPane, 0, 1);
        } else {
            configurePrinterList();

            HBox printerOptionsHbox = new HBox(0);

            printerOptionsHbox.getChildren().add(printerList);

            mainGridPane.add(printerOptionsHbox, 0, 1);
        }

        // -1 is Region.USE_COMPUTED_SIZE, so the grid takes its preferred height from its content.
        mainGridPane.setPrefHeight(-1);

        return mainGridPane;
    }

    /**
     * Creates a spacer Box with specified minimum width and height.
     * 
     * This method is used to create empty HBox elements that serve as spacers in UI layouts,
     * providing consistent spacing between components.
     * 
     * @param minWidth The minimum width for the spacer
     * @param minHeight The minimum height for the spacer
     * @return An HBox configured as a spacer with the specified dimensions
     */
    protected HBox createSpacerBox(double minWidth, double minHeight) {
        HBox spacerBox = new HBox();
        spacerBox.setMinWidth(minWidth);
        spacerBox.setMinHeight(minHeight);
        return spacerBox;
    }

    /**
     * Configures the printer list with appropriate settings and behavior.
     */
    protected void configurePrinterList() {
        // Create an ObservableList of printers
        observablePrinters = FXCollections.observableArrayList(printers);
        // An always-true predicate shows every printer until the user types in the search box.
        filteredPrinters = new FilteredList<>(observablePrinters, p -> true);

        // Get the last used printer from the persisted app data
        Printer lastUsedPrinter = getLastUsedPrinter();

        // Get Ip address of last used printer
        String lastUsedPrinterIp = lastUsedPrinter != null ? lastUsedPrinter.getIpAddress() : null;

        // Build a printer entry for the last used printer; it is added to the list
        // only if no listed printer matches its IP address or host name
        Printer printer = populatePrintersFromUserInput(lastUsedPrinterIp);

        if (printer != null &&
                observablePrinters
                        .stream()
                        .noneMatch(p -> p.getIpAddress().equalsIgnoreCase(printer.getIpAddress())
                                || p.getHostName().equalsIgnoreCase(printer.getHostName()))) {
            observablePrinters.addFirst(printer);
        }

        // Sort the printers in the list
        sortPrinterList(lastUsedPrinterIp);

        // Set the filtered items in the list
        printerList.setItems(filteredPrinters);
        printerList.setId("printerList");
        printerList.setMinWidth(MAX_WIDTH_DIALOG_SCENE);
        // Set custom cell factory
        PrinterCellFactory printerCellFactory = new PrinterCellFactory(localizationHelper,new ToggleGroup(), printerStatusExecutor);
        printerList.setCellFactory(printerCellFactory);

        // Setup printerList event
        setUpPrinterListViewEvents();

        // Row 0 is preselected only when there is no error panel, so after a print error the user
        // has to choose a printer explicitly.
        if (!printerList.getItems().isEmpty() && !printErrorExternalVBox.isVisible()) {
            printerList.getSelectionModel().select(0);
        }
    }

    /**
     * Updates the dialog based on the selected printer and additional conditions.
     * Subclasses may override this method to handle
     * specific behavior related to printer selection in the application.
     * Examples include:
     * - Enabling/disabling the print button based on printer selection and additional conditions.
     *
     * @param isPrinterSelected whether a printer is selected
     */
    protected void setUpAdditionalSearchBoxActions(boolean isPrinterSelected) {
        // The search listener passes true only when a listed, non-custom printer is selected, so
        // by default a typed entry or an empty selection disables printing.
        printBtn.setDisable(!isPrinterSelected);
    }

    @Override
    public void hide() {
        // The executor is stopped before the superclass hides the window, on every hide path
        // including print and cancel.
        actionOnCloseRequest();
        super.hide();
    }

    /**
     * Updates the printer properties with the last used printer properties.
     *
     * @param lastUsedPrinter the last used printer
     */
    protected void updatePrinterPropertiesBasedOnLastUsedPrinter(Printer lastUsedPrinter) {
        // Precondition: lastUsedPrinter must be non-null, because getProperties is called without
        // a check. Passing true lets stored values tick the apply checkbox.
        PrinterProperties properties = lastUsedPrinter.getProperties();
        setPrinterSettingsFromPrinterProperties(properties, true);
    }

    protected void initializePrinterSettings() {
        Optional.ofNullable(PrinterAppDataPersistence.getInstance()
                .getPrinterAppData())
                .ifPresent(printerAppData -> {
                    if (Objects.nonNull(printerAppData.getConfiguration())
                            && Objects.nonNull(printerAppData.getConfiguration().getPrintAssignment())) {
                        // Applies the configured defaults with false, so these values fill the
                        // controls but always leave the apply checkbox unticked.
                        setPrinterSettingsFromPrinterProperties(printerAppData.getConfiguration().getPrintAssignment().getPrinterProperties(), false);
                    }
                });
    }

    private void setPrinterSettingsFromPrinterProperties(PrinterProperties properties, boolean isPrinterSettingsCheckboxSelected) {
        if(Objects.nonNull(properties)) {
            // True when at least one of staple, copies, duplex or hole punch is set. Color is not
            // among the fields checked, so a stored color alone leaves the checkbox unticked.
            boolean anyFieldPresent = Optional.of(properties)
                    .map(p -> Stream.of(p.getStaple(), p.getCopies(), p.getDuplex(), p.getHolePunch())
                            .anyMatch(Objects::nonNull))
                    .orElse(false);

            // Ticking the box fires the listener from setUpPrinterSettingsTabContent, which
            // enables the settings controls.
            applyPrinterSettingsCheckBox.setSelected(anyFieldPresent && isPrinterSettingsCheckboxSelected);

            // Only non-null fields replace the current selection. Missing fields keep whatever
            // each control already shows, normally the index-0 default.
            Optional.ofNullable(properties.getStaple())
                    .ifPresent(staple -> stapleChoiceBox.getSelectionModel().select(staple));

            Optional.ofNullable(properties.getColor())
                    .ifPresent(color -> colorChoiceBox.getSelectionModel().select(color));

            Optional.ofNullable(properties.getDuplex())
                    .ifPresent(duplex -> duplexChoiceBox.getSelectionModel().select(duplex));

            Optional.ofNullable(properties.getHolePunch())
                    .ifPresent(holePunch -> holePunchChoiceBox.getSelectionModel().select(holePunch));

            // The stored count is copied as text without applying the 1 to 999 range of the plus
            // and minus buttons, which then parse whatever is present.
            Optional.ofNullable(properties.getCopies())
                    .ifPresent(copies -> copiesTextField.setText(String.valueOf(copies)));
        }
    }

    private VBox getSavePrinterCheckBoxControl() {
        rememberMeCheckBox = new CheckBox(localizationHelper.getLocalizedString(SAVE_PRINTER_MSG));
        // Create a Text for the note
        Text savePrinterNote = new Text(localizationHelper.getLocalizedString(SAVE_PRINTER_NOTE));
        // The note is italic at 10 pt and wraps at 450 px. The 25 px left padding below indents it
        // under the checkbox text.
        savePrinterNote.setFont(Font.font(FONT, FontPosture.ITALIC, 10.0));
        savePrinterNote.setWrappingWidth(450);

        HBox savePrinterNoteHBox = new HBox(savePrinterNote);
        savePrinterNoteHBox.setPadding(new Insets(0, 0, 0, 25));

        // Arrange elements in a VBox

        VBox savePrinterBox = new VBox(2, rememberMeCheckBox, savePrinterNoteHBox);
        rememberMeCheckBox.setFont(Font.font(FONT, FontWeight.SEMI_BOLD, 16.0));
        rememberMeCheckBox.setId("rememberMeCheckBox");


        VBox savePrinterVBox = new VBox(5);
        savePrinterVBox.setPadding(new Insets(0, 15, 10, 0));
        savePrinterVBox.getChildren().add(savePrinterBox);
        return savePrinterVBox;
    }

    private String getPrinterProperties() {
        // Every suffix starts with ":selectedSettings". Each later part is ":name=value", where
        // choice-box values are written with the enum's toString, not the localized label, for
        // example ":selectedSettings:copies=2:staple=...".
        StringBuilder printerProperties = new StringBuilder(":selectedSettings");

        // The copies field is non-editable and starts at "1", so in practice this part is always
        // present.
        if (Objects.nonNull(copiesTextField.getText()) && !copiesTextField.getText().isEmpty()) {
            printerProperties.append(":copies=").append(copiesTextField.getText());
        }

        // Because the setUp methods select index 0 and nothing in this class clears a selection,
        // each of these four parts is appended whenever settings are applied.
        if (Objects.nonNull(stapleChoiceBox.getSelectionModel().getSelectedItem())) {
            printerProperties.append(":staple=").append(stapleChoiceBox.getSelectionModel().getSelectedItem());
        }

        if (Objects.nonNull(colorChoiceBox.getSelectionModel().getSelectedItem())) {
            printerProperties.append(":color=").append(colorChoiceBox.getSelectionModel().getSelectedItem());
        }

        if (Objects.nonNull(duplexChoiceBox.getSelectionModel().getSelectedItem())) {
            printerProperties.append(":duplex=").append(duplexChoiceBox.getSelectionModel().getSelectedItem());
        }

        if (Objects.nonNull(holePunchChoiceBox.getSelectionModel().getSelectedItem())) {
            printerProperties.append(":holePunch=").append(holePunchChoiceBox.getSelectionModel().getSelectedItem());
        }

        return printerProperties.toString();
    }

    private HBox createButtonBox() {
        HBox spacerBox = createSpacerBox(5, 10);

        // Printing starts disabled. It is enabled only through setUpAdditionalSearchBoxActions or
        // the subclass's list event handlers.
        printBtn.setDisable(true);

        Button cancelBtn = CustomOfflineButtonCreator.createButton(localizationHelper.getLocalizedString(CANCEL_BTN_LABEL), "cancelButton",
                getCancelBtnAction());
        cancelBtn.getStyleClass().add("cancel-button");

        HBox buttonsHBox = new HBox(10);
        buttonsHBox.maxWidth(70);
        buttonsHBox.setPadding(new Insets(0, 0, 10, 5));
        buttonsHBox.setAlignment(Pos.BOTTOM_RIGHT);
        buttonsHBox.getChildren().add(cancelBtn);
        buttonsHBox.getChildren().add(printBtn);
        // The spacer after the print button keeps a 5 px gap between it and the right edge.
        buttonsHBox.getChildren().add(spacerBox);

        return buttonsHBox;
    }

    /**
     * The parameter holds an IP address string. An entry whose IP matches it ignoring case sorts
     * first, and the rest sort by host name ignoring case. For null or empty input the original
     * order is kept.
     */
    private void sortPrinterList(String lastUsedPrinter) {
        if (lastUsedPrinter != null && !lastUsedPrinter.isEmpty()) {
            observablePrinters.sort((printer1, printer2) -> {
                if (printer1.getIpAddress().equalsIgnoreCase(lastUsedPrinter))
                    return -1;
                if (printer2.getIpAddress().equalsIgnoreCase(lastUsedPrinter))
                    return 1;
                return printer1.getHostName().compareToIgnoreCase(printer2.getHostName());
            });
        }
    }

    private Runnable getCancelBtnAction() {
        // Cancel hides without writing a response line.
        return () -> {
            if (isShowing()) {
                hide();
            }
        };
    }

    private void setSearchBoxListener() {
        // Add a listener to filter as the user types
        searchBox.textProperty().addListener((observable, oldValue, newValue) -> {
            // Prepare the filtered value corresponding to the user search
            filteredPrinters.setPredicate(printer -> {
                // If filter text is empty, display all printers.
                if (newValue == null || newValue.isEmpty()) {
                    return true;
                }

                // Compare host name and IP address of every printer with filter text.
                String lowerCaseFilter = newValue.toLowerCase();

                return printer != null && (
                        printer.getHostName().toLowerCase().contains(lowerCaseFilter) ||
                                printer.getIpAddress().toLowerCase().contains(lowerCaseFilter));
            });

            // Runs after the new predicate is set, so filteredPrinters already reflects newValue
            // when checked for emptiness.
            addRemoveCustomPrinterFromUserInput(newValue, oldValue);

            setUpAdditionalSearchBoxActions(checkIfPrinterSelected() && !isCustomPrinterSelected());
        });
    }

    /**
     * Typed entries are handled only when the configuration's enableUnAssignedPrinterAccess is
     * exactly Boolean.TRUE. Otherwise an empty result shows a not-allowed placeholder instead of a
     * typed entry.
     */
    private void addRemoveCustomPrinterFromUserInput(String newValue, String oldValue) {
        Optional.ofNullable(PrinterAppDataPersistence.getInstance().getPrinterAppData())
                .ifPresent(printerAppData -> {
                            if (Objects.nonNull(printerAppData.getConfiguration())
                                    && Objects.nonNull(printerAppData.getConfiguration().getPrintAssignment())
                                    && Boolean.TRUE.equals(printerAppData.getConfiguration()
                                    .getPrintAssignment().getEnableUnAssignedPrinterAccess())) {

                                // This drops the entry built from the previous search text. The
                                // match is on a custom entry whose host name or IP equals that
                                // text, ignoring case, so listed printers are kept.
                                getObservablePrinters().removeIf(printer -> printer != null &&
                                        ((PRINTER_IP_UNKNOWN.equalsIgnoreCase(printer.getIpAddress()) && printer.getHostName()
                                                .equalsIgnoreCase(oldValue)) || (PRINTER_IP_UNKNOWN.equalsIgnoreCase(printer.getHostName()) && printer.getIpAddress()
                                                .equalsIgnoreCase(oldValue))));

                                if (filteredPrinters.isEmpty())
                                    getObservablePrinters().add(populatePrintersFromUserInput(newValue));
                            } else {
                                if(filteredPrinters.isEmpty()) {
                                    Label noPrinterFoundLabel = new Label(localizationHelper.getLocalizedString(UNASSIGNED_PRINTER_ACCESS_NOT_ALLOWED_SEARCH_PROMPT));
                                    // The placeholder replaces the list's empty-state text and is
                                    // set again on each keystroke that leaves no matches.
                                    getPrinterList().setPlaceholder(noPrinterFoundLabel);
                                }
                            }
                        }
                );
    }

    /**
     * Returns null for null or empty input. Otherwise it returns a new Printer with the input in
     * one field and "Unknown" in the other, plus an empty Capabilities object.
     */
    private Printer populatePrintersFromUserInput(String printerIpOrHost) {
        Printer printer = null;

        if (Objects.nonNull(printerIpOrHost) && !printerIpOrHost.isEmpty()) {
            printer = new Printer();
            // The IPv4 test alone decides whether the text is stored as the IP or as the host
            // name.
            if (isValidIPv4(printerIpOrHost)) {
                printer.setIpAddress(printerIpOrHost);
                printer.setHostName(PRINTER_IP_UNKNOWN);
            } else {
                printer.setIpAddress(PRINTER_IP_UNKNOWN);
                printer.setHostName(printerIpOrHost);
            }
            printer.setCapabilities(new Capabilities());
        }

        return printer;
    }

    private boolean checkIfPrinterSelected() {
        // Checks the visible, filtered items, so a selection hidden by the search counts as no
        // selection only if the list is empty.
        return !printerList.getItems().isEmpty() &&
                printerList.getSelectionModel() != null &&
                printerList.getSelectionModel().getSelectedItem() != null;
    }

    private boolean isCustomPrinterSelected() {
        // Precondition: a printer must be selected, because the selected item is dereferenced
        // without a check. Callers guard this with checkIfPrinterSelected.
        return printerList.getSelectionModel().getSelectedItem().getIpAddress().equalsIgnoreCase(PRINTER_IP_UNKNOWN)
                || printerList.getSelectionModel().getSelectedItem().getHostName().equalsIgnoreCase(PRINTER_IP_UNKNOWN);
    }

    private boolean isValidIPv4(String inputText) {
        String ipv4Pattern = "^((25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)(\\.|$)){4}$";
        return inputText != null && inputText.matches(ipv4Pattern);
    }

    private ScrollPane setUpPrinterSettingsTabContent() {
        GridPane settingsGridPane = new GridPane();
        HBox settingsHBox = new HBox();
        VBox settingsLeftVBox = new VBox(3);
        VBox settingsRightVBox = new VBox(3);
        VBox printerSettingsVBox = new VBox();
        printerSettingsVBox.setPadding(new Insets(5,15,5,0));

        // The copies node must be created before updatePrinterSettingsControlStatus runs, because
        // that method needs the plus and minus buttons it creates.
        Node copiesNode = setUpCopies();
        Node stapleNode = setUpStaple();
        Node colorNode = setUpColor();
        settingsLeftVBox.getChildren().addAll(copiesNode, stapleNode, colorNode);

        Node duplexNode = setUpDuplex();
        Node holePunchNode = setUpHolePunch();

        // Controls start disabled. The listener enables them only while the apply checkbox is
        // ticked.
        updatePrinterSettingsControlStatus(true);
        applyPrinterSettingsCheckBox.selectedProperty().addListener((observable, oldValue, newValue) ->
            updatePrinterSettingsControlStatus(!Boolean.TRUE.equals(newValue)));
        // The checkbox is freshly created and already unticked, so this call fires no change and
        // the controls stay disabled.
        applyPrinterSettingsCheckBox.setSelected(false);
        settingsRightVBox.getChildren().addAll(duplexNode, holePunchNode);
        settingsHBox.getChildren().addAll(settingsLeftVBox, createSpacerBox(30, 0), settingsRightVBox);
        printerSettingsVBox.getChildren().addAll(applyPrinterSettingsCheckBox, settingsHBox);
        settingsGridPane.getChildren().add(printerSettingsVBox);
        // Runs last so configured values override the index-0 defaults chosen by the setUp
        // methods.
        initializePrinterSettings();

        ScrollPane settingsScrollPane = new ScrollPane();
        settingsScrollPane.setId("settingsScrollPane");
        settingsScrollPane.setContent(settingsGridPane);
        settingsScrollPane.setFitToHeight(true);
        settingsScrollPane.setFitToWidth(true);
        settingsScrollPane.getStyleClass().add("settings-scroll-pane");
        return settingsScrollPane;
    }

    /**
     * The copies text field is left out because it is never editable. Disabling the plus and minus
     * buttons is enough to freeze the count.
     */
    private void updatePrinterSettingsControlStatus(boolean isDisabled) {
        stapleChoiceBox.setDisable(isDisabled);
        colorChoiceBox.setDisable(isDisabled);
        duplexChoiceBox.setDisable(isDisabled);
        holePunchChoiceBox.setDisable(isDisabled);
        plusButton.setDisable(isDisabled);
        minusButton.setDisable(isDisabled);
    }

    private Node setUpCopies() {
        Label copiesLabel = new Label(localizationHelper.getLocalizedString("copies_label"));
        copiesLabel.setFont(Font.font(FONT, FontWeight.BOLD, 14));

        Label copiesNoteLabel = new Label(localizationHelper.getLocalizedString("copies_note_label"));
        copiesNoteLabel.setFont(Font.font(FONT, FontPosture.ITALIC, 10.0));

        copiesTextField.setPromptText("1");
        copiesTextField.setMaxWidth(50);
        // Non-editable, so the text only ever changes through the buttons or stored properties,
        // which keeps parseInt fed with an integer.
        copiesTextField.setEditable(false);
        copiesTextField.setId("copiesTextField");
        copiesTextField.getStyleClass().add("counter-text");

        // Now create the buttons
        HBox counter = new HBox();
        counter.getStyleClass().add("counter-box");
        minusButton = CustomOfflineButtonCreator.createButton("-", "minusButton", () -> {
            int currentValue = Integer.parseInt(copiesTextField.getText());
            // Lower bound: at 1 the minus button does nothing.
            if (currentValue > 1) {
                copiesTextField.setText(String.valueOf(currentValue - 1));
            }
        });
        minusButton.getStyleClass().add("counter-button");
        plusButton = CustomOfflineButtonCreator.createButton("+", "plusButton", () -> {
            int currentValue = Integer.parseInt(copiesTextField.getText());
            // Upper bound: at 999 the plus button does nothing, so the count stays within 1 to
            // 999.
            if (currentValue < 999) {
                copiesTextField.setText(String.valueOf(currentValue + 1));
            }
        });
        plusButton.getStyleClass().add("counter-button");

        counter.getChildren().addAll(minusButton, copiesTextField, plusButton);

        VBox copiesVBox = new VBox(3, createSpacerBox(0, 20), copiesLabel, counter, copiesNoteLabel);
        copiesVBox.setPrefWidth(120);
        copiesVBox.setMaxWidth(140);
        copiesVBox.setAlignment(Pos.CENTER_LEFT);
        return copiesVBox;
    }

    private Node setUpStaple() {
        Label stapleLabel = new Label(localizationHelper.getLocalizedString("staple_label"));
        stapleLabel.setFont(Font.font(FONT, FontWeight.BOLD, 14));

        ObservableList<Staple> stapleOptions = FXCollections.observableArrayList(Staple.PRINTER, Staple.LEFT, Staple.RIGHT,
                Staple.TOP, Staple.BOTTOM);

        stapleChoiceBox.setId("stapleChoiceBox");
        stapleChoiceBox.setItems(stapleOptions);
        setStringConverterForStapleEnum();
        // Index 0 is Staple.PRINTER, which the converter shows as the use-printer-setting label.
        stapleChoiceBox.getSelectionModel().select(0);
        stapleChoiceBox.getStyleClass().add(SETTINGS_CHOICE_BOX);

        VBox stapleChoiceVBox = new VBox(3, createSpacerBox(0, 10), stapleLabel, stapleChoiceBox);
        stapleChoiceVBox.setAlignment(Pos.CENTER_LEFT);
        return stapleChoiceVBox;
    }

    private Node setUpColor() {
        Label colorLabel = new Label(localizationHelper.getLocalizedString("color_label"));
        colorLabel.setFont(Font.font(FONT, FontWeight.BOLD, 14));

        ObservableList<Rendermode> colorOptions = FXCollections.observableArrayList(Rendermode.COLOR, Rendermode.GRAYSCALE);

        colorChoiceBox.setId("colorChoiceBox");
        colorChoiceBox.setItems(colorOptions);
        setConverterForRenderMode();
        // Index 0 is COLOR. This control has no printer-default entry.
        colorChoiceBox.getSelectionModel().select(0);
        colorChoiceBox.getStyleClass().add(SETTINGS_CHOICE_BOX);

        VBox colorChoiceVBox = new VBox(3, createSpacerBox(0, 10), colorLabel, colorChoiceBox);
        colorChoiceVBox.setAlignment(Pos.CENTER_LEFT);
        return colorChoiceVBox;
    }

    private Node setUpDuplex() {
        Label duplexLabel = new Label(localizationHelper.getLocalizedString("duplex_label"));
        duplexLabel.setFont(Font.font(FONT, FontWeight.BOLD, 14));

        ObservableList<Duplex> duplexOptions = FXCollections.observableArrayList(Duplex.PRINTER, Duplex.SIMPLEX,
                Duplex.LONG_EDGE, Duplex.SHORT_EDGE);

        duplexChoiceBox.setId("duplexChoiceBox");
        duplexChoiceBox.setItems(duplexOptions);
        setConverterForDuplex();
        // Index 0 is Duplex.PRINTER, shown as the use-printer-setting label.
        duplexChoiceBox.getSelectionModel().select(0);
        duplexChoiceBox.getStyleClass().add(SETTINGS_CHOICE_BOX);

        VBox duplexChoiceVBox = new VBox(3, createSpacerBox(0, 20), duplexLabel, duplexChoiceBox);
        duplexChoiceVBox.setAlignment(Pos.CENTER_LEFT);
        return duplexChoiceVBox;
    }

    private Node setUpHolePunch() {
        Label holePunchLabel = new Label(localizationHelper.getLocalizedString("hole_punch_label"));
        holePunchLabel.setFont(Font.font(FONT, FontWeight.BOLD, 14));

        ObservableList<HolePunch> holePunchOptions = FXCollections.observableArrayList(HolePunch.PRINTER, HolePunch._2HOLE,
                HolePunch._3HOLE, HolePunch._4HOLE);

        holePunchChoiceBox.setId("holePunchChoiceBox");
        holePunchChoiceBox.setItems(holePunchOptions);
        setConverterForHolePunch();
        // Index 0 is HolePunch.PRINTER, shown as the use-printer-setting label.
        holePunchChoiceBox.getSelectionModel().select(0);
        holePunchChoiceBox.getStyleClass().add(SETTINGS_CHOICE_BOX);

        VBox holePunchChoiceVBox = new VBox(3, createSpacerBox(0, 25), holePunchLabel, holePunchChoiceBox);
        holePunchChoiceVBox.setAlignment(Pos.CENTER_LEFT);
        return holePunchChoiceVBox;
    }

    //Used for staple choicebox
    private void setStringConverterForStapleEnum() {
        // Maps each constant to a localized label. null and PRINTER fall to the
        // use-printer-setting label. fromString reverses this by comparing labels ignoring case,
        // and any unmatched text maps to PRINTER.
        stapleChoiceBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(Staple staple) {
                if (Objects.isNull(staple)) return localizationHelper.getLocalizedString(USE_PRINTER_SETTING);

                return switch (staple) {
                    case LEFT -> localizationHelper.getLocalizedString("staple_left");
                    case RIGHT -> localizationHelper.getLocalizedString("staple_right");
                    case TOP -> localizationHelper.getLocalizedString("staple_top");
                    case BOTTOM -> localizationHelper.getLocalizedString("staple_bottom");
                    default -> localizationHelper.getLocalizedString(USE_PRINTER_SETTING);
                };
            }

            @Override
            public Staple fromString(String s) {
                Staple returnedStaple = Staple.PRINTER;
                if (Objects.nonNull(s) && !s.isEmpty() && !s.equalsIgnoreCase(localizationHelper.getLocalizedString(USE_PRINTER_SETTING))) {
                    if (localizationHelper.getLocalizedString("staple_left").equalsIgnoreCase(s))
                        returnedStaple = Staple.LEFT;
                    else if (localizationHelper.getLocalizedString("staple_right").equalsIgnoreCase(s))
                        returnedStaple = Staple.RIGHT;
                    else if (localizationHelper.getLocalizedString("staple_top").equalsIgnoreCase(s))
                        returnedStaple = Staple.TOP;
                    else if (localizationHelper.getLocalizedString("staple_bottom").equalsIgnoreCase(s))
                        returnedStaple = Staple.BOTTOM;
                }
                return returnedStaple;
            }
        });
    }

    private void setConverterForRenderMode() {
        colorChoiceBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(Rendermode rendermode) {
                // A switch expression with no default branch must name every constant, so COLOR
                // and GRAYSCALE are all the constants Rendermode has.
                return switch (rendermode) {
                    case COLOR -> localizationHelper.getLocalizedString("color");
                    case GRAYSCALE -> localizationHelper.getLocalizedString("black_and_white");
                };
            }

            @Override
            public Rendermode fromString(String s) {
                // Only the black-and-white label, compared ignoring case, yields GRAYSCALE. Any
                // other text, including null or empty, gives COLOR.
                Rendermode rendermode = Rendermode.COLOR;
                if (Objects.nonNull(s) && !s.isEmpty()) {
                    if (localizationHelper.getLocalizedString("black_and_white").equalsIgnoreCase(s))
                        rendermode = Rendermode.GRAYSCALE;
                    return rendermode;
                }
                return Rendermode.COLOR;
            }
        });
    }

    private void setConverterForDuplex() {
        // null and PRINTER both show the use-printer-setting label. In fromString, text that
        // matches none of the three labels also falls back to PRINTER.
        duplexChoiceBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(Duplex duplex) {
                if (Objects.isNull(duplex)) return localizationHelper.getLocalizedString(USE_PRINTER_SETTING);

                return switch (duplex) {
                    case SIMPLEX -> localizationHelper.getLocalizedString("simplex");
                    case LONG_EDGE -> localizationHelper.getLocalizedString("duplex_long_edge");
                    case SHORT_EDGE -> localizationHelper.getLocalizedString("duplex_short_edge");
                    default -> localizationHelper.getLocalizedString(USE_PRINTER_SETTING);
                };
            }

            @Override
            public Duplex fromString(String s) {
                Duplex returnedDuplex = Duplex.PRINTER;
                if (Objects.nonNull(s) && !s.isEmpty() && !s.equalsIgnoreCase(localizationHelper.getLocalizedString(USE_PRINTER_SETTING))) {
                    if (localizationHelper.getLocalizedString("simplex").equalsIgnoreCase(s))
                        returnedDuplex = Duplex.SIMPLEX;
                    else if (localizationHelper.getLocalizedString("duplex_long_edge").equalsIgnoreCase(s))
                        returnedDuplex = Duplex.LONG_EDGE;
                    else if (localizationHelper.getLocalizedString("duplex_short_edge").equalsIgnoreCase(s))
                        returnedDuplex = Duplex.SHORT_EDGE;
                }
                return returnedDuplex;
            }
        });
    }

    private void setConverterForHolePunch() {
        // The same pattern as duplex: null and PRINTER show the use-printer-setting label, and
        // unmatched text converts back to PRINTER.
        holePunchChoiceBox.setConverter(new StringConverter<>() {
            @Override
            public String toString(HolePunch holePunch) {
                if (Objects.isNull(holePunch)) return localizationHelper.getLocalizedString(USE_PRINTER_SETTING);

                return switch (holePunch) {
                    case _2HOLE -> localizationHelper.getLocalizedString("hole_punch_2");
                    case _3HOLE -> localizationHelper.getLocalizedString("hole_punch_3");
                    case _4HOLE -> localizationHelper.getLocalizedString("hole_punch_4");
                    default -> localizationHelper.getLocalizedString(USE_PRINTER_SETTING);
                };
            }

            @Override
            public HolePunch fromString(String s) {
                HolePunch returnedHolePunch = HolePunch.PRINTER;
                if (Objects.nonNull(s) && !s.isEmpty() && !s.equalsIgnoreCase(localizationHelper.getLocalizedString(USE_PRINTER_SETTING))) {
                    if (localizationHelper.getLocalizedString("hole_punch_2").equalsIgnoreCase(s))
                        returnedHolePunch = HolePunch._2HOLE;
                    else if (localizationHelper.getLocalizedString("hole_punch_3").equalsIgnoreCase(s))
                        returnedHolePunch = HolePunch._3HOLE;
                    else if (localizationHelper.getLocalizedString("hole_punch_4").equalsIgnoreCase(s))
                        returnedHolePunch = HolePunch._4HOLE;

                }
                return returnedHolePunch;
            }
        });
    }

    /**
     * Creates and returns a VBox containing all error message labels.
     * This method is used to display error information in the dialog UI.
     *
     * @return A VBox containing error message labels
     */
    private VBox getErrorMessageVBox() {
        VBox bulletedList = new VBox(4);
        // The icon is loaded from the classpath. requireNonNull throws at once if the resource is
        // absent, instead of passing a null URL on.
        Image errorImage = new Image(Objects.requireNonNull(getClass().getResource("/NoPrinterfoundicon.png")).toExternalForm());
        ImageView errorImageView = new ImageView(errorImage);

        Label errorLabel = new Label(localizationHelper.getLocalizedString("print_job_error_title"));
        errorImageView.setFitHeight(14);
        errorImageView.setFitWidth(14);
        errorImageView.setPreserveRatio(true);
        ((StyleableProperty<Node>) errorLabel.graphicProperty()).applyStyle(null, errorImageView);
        errorLabel.getStyleClass().add("print-error-label");
        errorLabel.setMaxWidth(Double.MAX_VALUE);

        errorLabel.setMinHeight(35);
        bulletedList.getChildren().add(errorLabel);

        // Add spacing between error label and list
        HBox spacerBox = createSpacerBox(0, 8);
        bulletedList.getChildren().add(spacerBox);

        String bulletedErrorMsg = localizationHelper.getLocalizedString(errorMessage)
                .replace("{printer}", errorConstant);

        Text text = new Text(bulletedErrorMsg);
        text.setFont(Font.font(FONT, FontWeight.NORMAL, 12));
        text.setWrappingWidth(450);

        HBox spacer = new HBox();
        // The 25 px left padding indents the message under the title text, matching the indent of
        // the save-printer note.
        spacer.setPadding(new Insets(0, 10, 5, 25));
        spacer.getChildren().add(text);

        bulletedList.getChildren().add(spacer);

        return bulletedList;
    }

}
