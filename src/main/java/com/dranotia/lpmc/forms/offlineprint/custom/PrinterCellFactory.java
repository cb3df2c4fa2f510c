/*
 * Renders printers in a JavaFX list as reusable cells, each showing a radio button in a toggle
 * group shared by every cell, name and address lines, location and feature text, a colour or mono
 * icon, and a communication status badge. The factory gives every cell the same localization
 * helper, toggle group and executor. Selecting a cell runs a status check on the executor, and the
 * check's success handler writes the outcome onto the Printer. If the cell still shows that
 * printer, the handler then refreshes the labels and the status badge. Badge styling is always
 * queued through Platform.runLater.
 */
package com.dranotia.lpmc.forms.offlineprint.custom;

import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.utilities.PrinterCommunicationUtility;
import com.dranotia.lpmc.utilities.UIUtility;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Capabilities;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.css.StyleableProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Callback;

/**
 * Every call builds a new cell with the same three dependencies, so all radio buttons sit in one
 * ToggleGroup and selecting one deselects the rest.
 */
public class PrinterCellFactory implements Callback<ListView<Printer>, ListCell<Printer>> {
    /**
     * Fallback display name, compared ignoring case, so a printer whose real name is "unnamed" is
     * also handled as unnamed.
     */
    public static final String UNNAMED = "Unnamed";

    private final LocalizationHelper localizationHelper;
    private final ToggleGroup toggleGroup;
    private final ExecutorService executorService;

    public PrinterCellFactory(LocalizationHelper localizationHelper, ToggleGroup toggleGroup, ExecutorService executorService) {
        this.localizationHelper = localizationHelper;
        this.toggleGroup = toggleGroup;
        this.executorService = executorService;
    }

    @Override
    public ListCell<Printer> call(ListView<Printer> param) {
        return new PrinterListCell(localizationHelper, toggleGroup, param, executorService);
    }

    /**
     * The node tree is built once per cell and kept as the cell is reused for other printers, so
     * each update must reset any text, visibility or style an earlier printer changed.
     */
    private static class PrinterListCell extends ListCell<Printer> {
        /**
         * Written into printerStatusLabel on every content refresh, before any check result
         * exists, and again when a check reports the printer as communicating.
         */
        public static final String PRINTER_COMMUNICATING = "printer_communicating";
        private final LocalizationHelper localizationHelper;
        private final ToggleGroup toggleGroup;
        private final ListView<Printer> listView;

        /**
         * Status check tasks are submitted here; the cell never shuts this executor down.
         */
        private final ExecutorService printerStatusExecutor;

        // Reusable UI components
        private final RadioButton printerSelectionRadio = new RadioButton();
        private final ImageView monoColorIconView = new ImageView();
        /**
         * Its size is bound in updateCellContent to the icon's fit size plus 8 in each direction.
         */
        private final StackPane roundedIconBox = new StackPane(monoColorIconView);
        private final Label unAssignedPrinterLabel = new Label();
        private final Label printerNamelabel = new Label();
        private final Label printerIpLabel = new Label();
        private final Label locationlabel = new Label();
        private final Label printerStatusLabel = new Label();
        private final Label printerStatusTextLabel = new Label();
        private final HBox spacer1 = new HBox();
        /**
         * Status caption and status value sit 5 px apart; both start hidden and unmanaged.
         */
        private final HBox printerStatusHBox = new HBox(5, printerStatusTextLabel, printerStatusLabel);
        private final Region spacerRight = new Region();
        private final Region statusToIconSpacer = new Region();

        // Layout components
        private final VBox labelVBox = new VBox(printerNamelabel, printerIpLabel, locationlabel);
        private final VBox colorIconPrinterStatusVBox = new VBox(printerStatusHBox,statusToIconSpacer,roundedIconBox);
        private final HBox hbox = new HBox(printerSelectionRadio, spacer1, labelVBox, spacerRight, colorIconPrinterStatusVBox);
        /**
         * This VBox is the cell's graphic: an "unassigned" banner 10 px above the main row, with
         * the banner taking no space unless shown.
         */
        private final VBox unAssignedPrinterVBox = new VBox(10, unAssignedPrinterLabel, hbox);
        // Localization keys
        private static final String IP_LABEL = "printer_ip_label";
        private static final String LOCATION_LABEL = "printer_location_label";
        private static final String FEATURES_LABEL = "printer_feature_label";
        private static final String HOSTNAME_LABEL = "printer_hostname_label";
        private static final String DUPLEX = "printer_feature_duplex";
        private static final String FINISHER = "printer_feature_finisher";
        private static final String FEATURES_UNKNOWN = "printer_feature_unknown";
        /**
         * Resolved once when the class loads and shared by all cells.
         */
        private static final String FONT = UIUtility.getFontFamily();


        PrinterListCell(LocalizationHelper localizationHelper, ToggleGroup toggleGroup, ListView<Printer> listView,
                        ExecutorService executorService) {
            this.localizationHelper = localizationHelper;
            this.toggleGroup = toggleGroup;
            this.listView = listView;
            this.printerStatusExecutor = executorService;
            initializeComponents();
        }

        @Override
        protected void updateItem(Printer item, boolean empty) {
            // The superclass update must run first so getItem and isEmpty reflect the new state.
            // Clearing the graphic makes a reused empty row blank.
            super.updateItem(item, empty);
            if (empty || item == null) {
                setGraphic(null);
                return;
            }
            // No status check starts here; checks only start when the cell becomes selected.
            updateCellContent(item);

        }

        private void initializeComponents() {
            // Spacer settings

            spacer1.setMinWidth(10);

            // Label settings
            labelVBox.setMinWidth(250);
            labelVBox.setMaxWidth(300);
            statusToIconSpacer.setPrefHeight(8);
            // Unmanaged and invisible, so the hidden banner leaves no gap above the row.
            unAssignedPrinterLabel.setManaged(false);
            unAssignedPrinterLabel.setVisible(false);
            printerNamelabel.getStyleClass().add("printer-name-label");
            printerNamelabel.setMaxWidth(300);
            // A centre ellipsis keeps both ends of a name longer than 300 px readable.
            printerNamelabel.setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);


            locationlabel.setFont(Font.font(FONT, FontWeight.NORMAL, 7));
            // Set up VBox for printer status and icon

            colorIconPrinterStatusVBox.setPadding(new Insets(10, 0, 0, 0));
            HBox.setHgrow(printerNamelabel, Priority.ALWAYS);
            // The growing right spacer pushes the status and icon column to the cell's right edge.
            HBox.setHgrow(spacerRight, Priority.ALWAYS);

            // Icon settings
            monoColorIconView.setFitWidth(20);
            monoColorIconView.setFitHeight(10);
            monoColorIconView.getStyleClass().add("mono-color-icon-view");
            roundedIconBox.getStyleClass().add("rounded-icon-box");
            colorIconPrinterStatusVBox.setMinHeight(18);
            colorIconPrinterStatusVBox.setMinWidth(30);
            colorIconPrinterStatusVBox.setAlignment(Pos.TOP_RIGHT);
            // Set minimum height for the cell
            hbox.setMinHeight(30);

            printerStatusLabel.setWrapText(true);
            printerStatusLabel.setTextFill(Color.BLACK);
            printerStatusLabel.setPrefHeight(5);
            printerStatusLabel.setMaxHeight(8);
            printerStatusLabel.setManaged(false);
            // The status labels stay hidden until updateStyleBasedOnPrinterStatus reveals them.
            printerStatusLabel.setVisible(false);

            printerStatusTextLabel.setWrapText(true);
            printerStatusTextLabel.setTextFill(Color.BLACK);
            printerStatusTextLabel.setPrefHeight(5);
            printerStatusTextLabel.setMaxHeight(8);
            printerStatusTextLabel.getStyleClass().add("printer-status-text");
            printerStatusTextLabel.setManaged(false);
            printerStatusTextLabel.setVisible(false);

            // Radio button and toggle group
            printerSelectionRadio.setToggleGroup(toggleGroup);
            // A radio click selects this cell's row in the list view; the guard skips empty cells,
            // which show no printer.
            printerSelectionRadio.setOnAction(e -> {
                if (getItem() != null && !isEmpty()) {
                    listView.getSelectionModel().select(getIndex());
                }
            });

            // Listener for selection changes
            selectedProperty().addListener((obs, wasSelected, isNowSelected) -> {
                printerSelectionRadio.setSelected(isNowSelected);
                if (Boolean.TRUE.equals(isNowSelected)) {
                    updatePrinterStatusLabel(getItem());
                }
            });
        }

        private void updateCellContent(Printer item) {

            // Update icon and status
           String monoColorIcon = getMonoColorIcon(item);
           // getMonoColorIcon also sets the icon's fit width as a side effect. A missing resource
           // makes requireNonNull throw, and getCapabilities must not return null.
           monoColorIconView.setImage(new Image(Objects.requireNonNull(getClass().getResource(monoColorIcon)).toExternalForm()));
           // The bindings track the fit size live. Example: a colour icon with fit width 60 and
           // height 10 gives a 68 by 18 box; a mono icon gives 28 by 18.
           roundedIconBox.prefWidthProperty().bind(monoColorIconView.fitWidthProperty().add(8));
           roundedIconBox.prefHeightProperty().bind(monoColorIconView.fitHeightProperty().add(8));
           roundedIconBox.minWidthProperty().bind(roundedIconBox.prefWidthProperty());
           roundedIconBox.maxWidthProperty().bind(roundedIconBox.prefWidthProperty());
           roundedIconBox.minHeightProperty().bind(roundedIconBox.prefHeightProperty());
           roundedIconBox.maxHeightProperty().bind(roundedIconBox.prefHeightProperty());

            // Update labels
           if (!("Unknown".equalsIgnoreCase(item.getIpAddress()) || "Unknown".equalsIgnoreCase(item.getHostName()))) {
               unAssignedPrinterLabel.setManaged(false);
               unAssignedPrinterLabel.setVisible(false);
               // Cells are reused, so restore icons hidden for an unassigned printer
               monoColorIconView.setVisible(true);
               roundedIconBox.setVisible(true);
               // The badge first shows the communicating flag cached on the Printer; a null flag
               // counts as not communicating.
               updateStyleBasedOnPrinterStatus(Boolean.TRUE.equals(item.getCommunicating()));
           } else {
                // For an unassigned printer the banner is shown and the status labels, icon and
                // icon box are hidden.
                unAssignedPrinterLabel.getStyleClass().add("unassigned-printer-label");
                unAssignedPrinterLabel.setText(localizationHelper.getLocalizedString("printer_unassigned_label"));
                unAssignedPrinterLabel.setManaged(true);
                unAssignedPrinterLabel.setVisible(true);
                printerStatusLabel.setManaged(false);
                printerStatusLabel.setVisible(false);
                printerStatusTextLabel.setManaged(false);
                printerStatusTextLabel.setVisible(false);
                monoColorIconView.setVisible(false);
                roundedIconBox.setVisible(false);
            }

            // checkForNull puts a space before a value and turns null into nothing. For example,
            // IP "a" and host "b" give the IP caption + " a | " + the host caption + " b".
            printerIpLabel.setText(localizationHelper.getLocalizedString(IP_LABEL) + checkForNull(item.getIpAddress()) + " | " +
                localizationHelper.getLocalizedString(HOSTNAME_LABEL) + checkForNull(item.getHostName()));
            locationlabel.setText(localizationHelper.getLocalizedString(LOCATION_LABEL)+ checkForNull(item.getLocation()) + " | " +
                localizationHelper.getLocalizedString(FEATURES_LABEL)+ getDisplayableFeature(item.getCapabilities()));
            // Must follow the address line above, because an unnamed printer with one unknown
            // field gets that line overwritten.
            updatePrinterNameAndIpLabels(item);

        }

        /**
         * Picks the title: with manufacturer "X" and model "Y", name "Lab" gives "Lab | X Y". With
         * no name and a known IP and host, the title is just "X Y".
         */
        private void updatePrinterNameAndIpLabels(Printer item) {
            // Update labels
            String printerName = item.getName() != null && !item.getName().isEmpty() ? item.getName(): UNNAMED;
            String manufacturerModelName = (Objects.toString(item.getManufacturer(), "") + " " + Objects.toString(item.getModelName(), "")).trim();
            if (UNNAMED.equalsIgnoreCase(printerName)) {
                // With an unknown IP the host name becomes the title and the address line keeps
                // only the IP caption, which then reads " Unknown". The next branch does the same
                // the other way round.
                if ("Unknown".equalsIgnoreCase(item.getIpAddress())) {
                    printerNamelabel.setText(item.getHostName());
                    printerIpLabel.setText(localizationHelper.getLocalizedString(IP_LABEL) + checkForNull(item.getIpAddress()));
                } else if ("Unknown".equalsIgnoreCase(item.getHostName())) {
                    printerNamelabel.setText(item.getIpAddress());
                    printerIpLabel.setText(localizationHelper.getLocalizedString(HOSTNAME_LABEL) + checkForNull(item.getHostName()));
                } else {
                    printerNamelabel.setText(manufacturerModelName);
                }
            } else {
                printerNamelabel.setText(manufacturerModelName.isEmpty() ? printerName : printerName + " | " + manufacturerModelName);
            }
            // Status texts and node ids are reset for each printer; the ids embed the IP, so a
            // null IP yields ids ending in "null".
            printerStatusLabel.setText(localizationHelper.getLocalizedString(PRINTER_COMMUNICATING));
            printerStatusLabel.setId("printerStatusDescLabel-" + item.getIpAddress());
            printerStatusTextLabel.setText(localizationHelper.getLocalizedString("printer_status_text"));
            printerStatusTextLabel.setId("printerStatusTextLabel-" + item.getIpAddress());
            hbox.setId(item.getIpAddress());
            unAssignedPrinterVBox.setId("unAssignedPrinterVBox" +item.getIpAddress());
            // The graphic is set last, after every label has its text.
            setGraphic(unAssignedPrinterVBox);
        }

        /**
         * A null colour flag counts as mono. Only the fit width changes between the two icons, 60
         * versus 20; the height stays 10.
         */
        private String getMonoColorIcon(Printer item) {
            if(null != item.getCapabilities().getColor() &&  item.getCapabilities().getColor()){
                monoColorIconView.setFitWidth(60);
                return "/ColourPrinter.png";}
            else {
                monoColorIconView.setFitWidth(20);
                return "/MonoPrinter.png";
            }
        }

        /**
         * Returns "" for null, otherwise the value with a leading space, so callers can append it
         * straight after a caption.
         */
        private String checkForNull(String value) {return value == null ? "" : " " + value;}

        /**
         * capabilities must not be null. True duplex and finisher flags each add " " + their
         * localized word; if neither adds text, the unknown-features word is used instead.
         */
        private String getDisplayableFeature(Capabilities capabilities) {
            StringBuilder features = new StringBuilder();
            if(null != capabilities.getDuplex() && (capabilities.getDuplex())){
                features.append(" "+localizationHelper.getLocalizedString(DUPLEX));
            }
            if(null != capabilities.getFinisher() && capabilities.getFinisher()) {
                features.append(" "+localizationHelper.getLocalizedString(FINISHER));
            }
            if (features.toString().isBlank()){
                features.append(" "+localizationHelper.getLocalizedString(FEATURES_UNKNOWN));
            }
            return features.toString();
        }

        /**
         * The task's call runs on an executor thread, and Task runs onSucceeded on the FX
         * application thread. A null or "Error" result means not communicating. If the task fails,
         * nothing here runs and the badge stays as it was.
         */
        private void updatePrinterStatusLabel(Printer item) {
            Task<String>  printerCommunicationTask = checkPrinterCommunicatingStatusTask(item);
            printerCommunicationTask.setOnSucceeded(event -> {
                    String printerName = printerCommunicationTask.getValue();
                    // The outcome is stored on the Printer before the identity check, so it
                    // survives even when this cell has moved on. A later updateCellContent for
                    // that printer then reads it.
                    item.setCommunicating(null != printerName && !printerName.equals("Error"));
                    // Compares by reference, so a reused cell now showing another printer is left
                    // untouched.
                    if (getItem() != item) {
                        return;
                    }
                    if(Boolean.TRUE.equals(item.getCommunicating())){
                        updatePrinterNameAndIpLabels(item);
                    }
                    // getCommunicating was just set to a non-null value, so unboxing into the
                    // boolean parameter cannot throw here.
                    updateStyleBasedOnPrinterStatus(item.getCommunicating());
                });
            printerStatusExecutor.submit(printerCommunicationTask);
        }

        /**
         * Work is deferred with runLater even when the caller is already on the FX thread. Each
         * call makes a new 10 px icon with its aspect ratio kept and sets it as the label's
         * graphic through the styleable property.
         */
        private void updateStyleBasedOnPrinterStatus(boolean isCommunicating) {
            Platform.runLater(() -> {
                if (isCommunicating) {
                    Image printerStatusImage = new Image(Objects.requireNonNull(getClass().getResource("/lcs_online.png")).toExternalForm());
                    ImageView printerStatusIcon = new ImageView(printerStatusImage);
                    printerStatusIcon.setFitHeight(10);
                    printerStatusIcon.setFitWidth(10);
                    printerStatusIcon.setPreserveRatio(true);
                    ((StyleableProperty<Node>) printerStatusLabel.graphicProperty()).applyStyle(null,printerStatusIcon);
                    printerStatusLabel.setText(localizationHelper.getLocalizedString(PRINTER_COMMUNICATING));
                    // Clearing removes every style class, including the default "label" class,
                    // before the status classes are added, so only one of "online" or "offline"
                    // remains.
                    printerStatusLabel.getStyleClass().clear();
                    printerStatusLabel.getStyleClass().addAll("printer-status-label", "online");
                } else {
                    Image printerStatusImage = new Image(Objects.requireNonNull(getClass().getResource("/ConnectionError.png")).toExternalForm());
                    ImageView printerStatusIcon = new ImageView(printerStatusImage);
                    printerStatusIcon.setFitHeight(10);
                    printerStatusIcon.setFitWidth(10);
                    printerStatusIcon.setPreserveRatio(true);
                    ((StyleableProperty<Node>) printerStatusLabel.graphicProperty()).applyStyle(null,printerStatusIcon);
                    printerStatusLabel.setText(localizationHelper.getLocalizedString("printer_status_unknown"));
                    printerStatusLabel.getStyleClass().clear();
                    printerStatusLabel.getStyleClass().addAll("printer-status-label", "offline");
                }
                // Both status labels are shown after either outcome.
                printerStatusLabel.setManaged(true);
                printerStatusLabel.setVisible(true);
                printerStatusTextLabel.setManaged(true);
                printerStatusTextLabel.setVisible(true);
            });
        }

        /**
         * Skips the network check and returns "Error" only when both the IP and the host name are
         * null. Otherwise it returns whatever the SNMP check returns, read as described in
         * updatePrinterStatusLabel. call runs off the FX thread and reads only Printer fields, not
         * UI nodes.
         */
        private Task<String> checkPrinterCommunicatingStatusTask(final Printer item) {
              return new Task<>() {
                  @Override
                  protected String call() {
                      System.out.println("Checking printer communication status for IP --> " + item.getIpAddress() + " and Hostname --> " + item.getHostName());
                      if(item.getIpAddress() == null && item.getHostName() == null){
                          return "Error";
                      }
                      return PrinterCommunicationUtility.checkPrinterStatusSNMP(item);
                  }
              };
        }
    }
}
