/*
 * Builds a printer-picker dialog that can load its printers in the background.
 * handleNoPrintersFound shows a spinner in the printer list and submits a polling task to a
 * single-thread executor, which fills the observable printer list on the JavaFX thread once stored
 * config has printers for userName. A 30-second PauseTransition races that task: success or
 * failure stops the timer, while the timer firing cancels the task and swaps the spinner for a
 * no-printers label. Picking a printer restores last-used settings when IP addresses match and
 * hides any print error, and closing shuts the executor down.
 */
package com.dranotia.lpmc.forms.offlineprint;

import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Duration;

public class DirectPrintNotificationDialog extends CommonPrinterNotificationDialog {
    /**
     * With one thread, a second submitted fetch would wait behind a poll that never ends;
     * shutdownNow interrupts the running poll, whose Thread.sleep then throws InterruptedException
     * and ends the task.
     */
    private final ExecutorService printerListFetchExecutor = Executors.newSingleThreadExecutor();
    /**
     * Kept so a later call to handleNoPrintersFound can cancel a fetch that is still running
     * before submitting a new one.
     */
    private Future<?> currentPrinterListFetchFuture;

    private final String userName;

    public DirectPrintNotificationDialog(Stage owner, LocalizationHelper localizationHelper,
            List<Printer> printers, String userName, String errorMessage, String errorConstant) {
        super(owner, localizationHelper, printers, userName, errorMessage, errorConstant);
        this.owner = owner;
        this.localizationHelper = localizationHelper;
        this.userName = userName;
        // Runs after userName is assigned, so the overridden setup methods see it set.
        initializeDialogProperties();
    }

    @Override
    protected void initializeDialogProperties() {
        // initializeStage sets owner and style, which JavaFX only allows before the stage is
        // shown, so it comes before the base setup and setScene.
        initializeStage();
        super.initializeDialogProperties();

        // 610 leaves room for the visible print error box; without it the window is 530 high.
        if (getPrintErrorExternalVBox().isVisible())
            setHeight(610);
        else
            setHeight(530);

        // A height of -1 lets the scene take its height from the content; true requests a depth
        // buffer.
        Scene dialogScene = new Scene(getMainContainer(), MAX_WIDTH_DIALOG_SCENE, -1, true, SceneAntialiasing.BALANCED);
        dialogScene.setFill(Color.TRANSPARENT);
        // requireNonNull turns a missing /style.css into an immediate NullPointerException here.
        dialogScene.getStylesheets().add(Objects.requireNonNull(getClass().getResource("/style.css")).toExternalForm());
        setScene(dialogScene);
    }

    @Override
    protected void adjustTabAndWindowHeight(TabPane tabPane) {
        tabPane.setPrefHeight(400);
        setHeight(530);
    }

    @Override
    protected void setUpPrinterListViewEvents() {
        // Read once when the listener is set up, so every later selection is compared against this
        // same printer.
        final Printer lastUsedPrinter = getLastUsedPrinter();
        getPrinterList().getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                    if (newValue != null) {
                        if (lastUsedPrinter != null) {
                            // Printers are matched by IP address, not object identity, so a
                            // reloaded copy of the last-used printer still gets its settings back.
                            if (newValue.getIpAddress().equals(lastUsedPrinter.getIpAddress())) {
                                updatePrinterPropertiesBasedOnLastUsedPrinter(lastUsedPrinter);
                            } else {
                                initializePrinterSettings();
                            }
                        } else {
                            initializePrinterSettings();
                        }
                        // Once a printer is picked, the error box is hidden and unmanaged so it
                        // takes no layout space, and the window drops from 610 to 530.
                        if (getPrintErrorExternalVBox().isVisible()) {
                            getPrintErrorExternalVBox().setManaged(false);
                            getPrintErrorExternalVBox().setVisible(false);
                            setHeight(530);
                            getApplyPrinterSettingsCheckBox().setSelected(false);
                        }
                    }
                    // Also runs when the selection clears to null, so Print is enabled only while
                    // a printer is selected.
                    getPrintButton().setDisable(newValue == null);
                });
    }

    @Override
    protected void actionOnCloseRequest() {
        super.actionOnCloseRequest();
        printerListFetchExecutor.shutdownNow();
    }

    @Override
    protected StackPane handleNoPrintersFound(GridPane mainGridPane) {
        ProgressIndicator loadingIndicator = new ProgressIndicator();
        loadingIndicator.setPrefSize(40, 40);
        loadingIndicator.setManaged(true);
        loadingIndicator.setId("loadingIndicator");
        loadingIndicator.setAccessibleText("Loading printers...");
        // The list is configured before the placeholder is set, so the spinner shows while the
        // list is still empty.
        configurePrinterList();
        getPrinterList().setPlaceholder(loadingIndicator);

        HBox printerListHBox = new HBox(0);
        printerListHBox.getChildren().add(getPrinterList());

        VBox content = new VBox(10, printerListHBox);
        content.setAlignment(Pos.TOP_CENTER);

        StackPane stackPane = new StackPane(content);

        Task<Boolean> fetchPrintersTask = checkForPrintersTask();
        PauseTransition timeout = new PauseTransition(Duration.seconds(30));
        Runnable onComplete = () -> {
            // getValue is null for a cancelled or failed task and call only ever returns true, so
            // only a successful fetch resizes the layout.
            if (fetchPrintersTask.isDone() && fetchPrintersTask.getValue() != null) {
                if (Boolean.TRUE.equals(fetchPrintersTask.getValue())) {
                    stackPane.setMinHeight(130);
                    mainGridPane.setMinHeight(150);
                    setHeight(530);
                }
            }
        };

        fetchPrintersTask.setOnSucceeded(event -> {
            timeout.stop();
            onComplete.run();
        });

        fetchPrintersTask.setOnFailed(event -> {
            timeout.stop();
            onComplete.run();
        });

        // Example: if no printers appear within 30 seconds, the task is cancelled with
        // interruption, its value stays null, onComplete changes nothing, and the no-printers
        // label replaces the spinner.
        timeout.setOnFinished(event -> {
            fetchPrintersTask.cancel(true);
            final Label noPrinterFoundLabel = new Label(
                    localizationHelper.getLocalizedString("offline_no_printer_found_message"));
            getPrinterList().setPlaceholder(noPrinterFoundLabel);
            onComplete.run();
        });

        // Without this cancel, the new task would queue behind an old poll that may loop forever
        // on the single thread.
        if (currentPrinterListFetchFuture != null && !currentPrinterListFetchFuture.isDone()) {
            currentPrinterListFetchFuture.cancel(true);
        }
        currentPrinterListFetchFuture = printerListFetchExecutor.submit(fetchPrintersTask);
        // The timer starts only after submission, so the 30 seconds measure the fetch itself.
        timeout.play();
        return stackPane;
    }

    // polls the stored printer config until printers for the user appear, then populates printerList
    private Task<Boolean> checkForPrintersTask() {
        return new Task<>() {
            @Override
            protected Boolean call() throws InterruptedException {
                List<Printer> offlinePrintersList = PrinterAppDataPersistence.getInstance()
                        .getPrinterByLocalUser(userName);
                // There is no iteration limit: the loop leaves only when printers are found or the
                // sleep is interrupted by cancel or shutdownNow.
                while (offlinePrintersList == null || offlinePrintersList.isEmpty()) {
                    PrinterAppDataPersistence.getInstance().reloadPrinterConfigFromFile();
                    offlinePrintersList = PrinterAppDataPersistence.getInstance().getPrinterByLocalUser(userName);
                    // The sleep follows the re-read, so printers found on the first reload still
                    // reach the list about 3 seconds later.
                    Thread.sleep(3 * 1000);
                }

                // Existing entries are cleared first so the list holds only the freshly loaded
                // printers. The list is shown, so it is changed on the application thread.
                final List<Printer> loadedPrinters = offlinePrintersList;
                Platform.runLater(() -> {
                    getObservablePrinters().clear();
                    configurePrinterList();
                    getObservablePrinters().addAll(loadedPrinters);
                });

                // A value of true is the only result; failure or cancellation is seen through task
                // state, not through false.
                return true;
            }
        };
    }
}
