/*
 * Drives the UI's JavaFX windows inside the test JVM and checks the lines they print to standard
 * output. The toolkit is started once per JVM and kept alive between windows. Each test sends
 * System.out into a buffer and opens a window, either through LPMCUI's start or by building a
 * dialog directly. It then finds controls by CSS selector, acts on them on the FX thread and polls
 * the buffer for the expected whole line. Afterwards standard output is restored and every window
 * is hidden, so the next test's lookups cannot hit a window left over.
 */
package com.dranotia.lpmc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranotia.lpmc.forms.offlineprint.DirectPrintNotificationDialog;
import com.dranotia.lpmc.forms.offlineprint.OfflineNotificationDialog;
import com.dranotia.lpmc.helpers.LocalizationHelper;
import com.dranotia.lpmc.universal.commons.printer.PrinterAppDataPersistence;
import com.dranotia.lpmc.utilities.ReflectionUtility;
import com.dranotia.mse.lpm.domain.api.v3.accounting.device.Capabilities;
import com.dranotia.mse.lpm.domain.api.v3.client.Configuration;
import com.dranotia.mse.lpm.domain.api.v3.client.Printer;
import com.dranotia.mse.lpm.domain.api.v3.printassignments.PrintAssignment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The lines the UI's windows print for the service, each window answered through its controls in
 * this JVM. JavaFX needs a display, so these run under xvfb-run.
 */
class LPMCUIWindowsTest {

    /**
     * The real standard output, kept once at class load so it can be put back after each test has
     * replaced System.out.
     */
    private static final PrintStream STDOUT = System.out;

    /**
     * Everything the windows print during one test; JUnit's default of one instance per test
     * method gives each test an empty buffer.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeAll
    static void startJavaFX() {
        try {
            // Platform.startup throws IllegalStateException when the toolkit is already running,
            // and the catch below treats that as success.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // Another test class of this JVM started it.
        }
        // Without this, hiding the last window in hideWindows would let JavaFX exit, and no later
        // test could show a window because the toolkit cannot be started twice.
        Platform.setImplicitExit(false);
    }

    @BeforeEach
    void capturePrintedLines() {
        // Autoflush is on, so each println reaches the buffer at once and assertPrinted can see it
        // while polling.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void hideWindows() throws Exception {
        // Restored before the windows are hidden, so anything printed while they close goes to the
        // console rather than this test's buffer.
        System.setOut(STDOUT);
        // Window.getWindows() is a live list that shrinks as each window hides, so it is copied
        // before iterating.
        onFx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
    }

    @Test
    void proxyLoginPrintsTheCredentialsOnceAUserNameIsGiven() throws Exception {
        // Task 5 is the proxy login window; the proxy address is passed as a further argument.
        startTask("-t", "5", "-ms", "proxy.corp.local:3128");
        DialogPane pane = node(".dialog-pane");
        PasswordField password = node(".password-field");
        // A PasswordField also carries the text-field style class, so the user name field is the
        // first text field that is not the password field.
        TextField user = onFx(() -> (TextField) pane.lookupAll(".text-field").stream()
                .filter(field -> field != password).findFirst().orElseThrow());
        Button signIn = button(pane, ButtonData.OK_DONE);

        // A user name of only spaces counts as none, so Sign In must stay disabled.
        onFx(() -> user.setText("  "));
        assertTrue(signIn.isDisabled());
        onFx(() -> {
            user.setText("alice");
            password.setText("s3cret");
            signIn.fire();
        });
        assertPrinted("Username=alice, Password=s3cret");
    }

    @Test
    void snoozePrintsTheButtonChosen() throws Exception {
        // Task 7 shows the snooze window; the button clicked is printed by its id after
        // "response:".
        startTask("-t", "7");
        click(node("#installLaterButton"));
        assertPrinted("response:installLaterButton");
    }

    @Test
    void backOnlineNoticePrintsItsResponse() throws Exception {
        // The file name argument is passed Base64-encoded from its UTF-8 bytes.
        startTask("-t", "12", "-fn", Base64.getEncoder().encodeToString("report.pdf".getBytes(StandardCharsets.UTF_8)));
        click(node("#okButton"));
        // The notice prints "response:" with nothing after it; assertPrinted matches whole lines,
        // so nothing may follow.
        assertPrinted("response:");
    }

    @Test
    void logoutConfirmationPrintsConfirmed() throws Exception {
        startTask("-t", "14");
        // Task 14 is the logout confirmation; its OK_DONE button confirms the sign-out.
        Button signOut = button(node(".dialog-pane"), ButtonData.OK_DONE);
        onFx(signOut::fire);
        assertPrinted("LPMCUI::UserLogout::Confirmed");
    }

    @Test
    void offlinePickerWaitsForTheDisclaimerAndPrintsATypedHostName() throws Exception {
        // Configuration with access to unassigned printers turned on, set up before the dialog is
        // built.
        PrintAssignment assignment = new PrintAssignment();
        assignment.setEnableUnAssignedPrinterAccess(true);
        Configuration configuration = new Configuration();
        configuration.setPrintAssignment(assignment);
        // In memory only: printers.bin is not written.
        PrinterAppDataPersistence.getInstance().getPrinterAppData().setConfiguration(configuration);
        // Stage must be created on the FX thread, so the dialog is built and shown inside onFx.
        onFx(() -> new OfflineNotificationDialog(new Stage(), new LocalizationHelper(Locale.ENGLISH), printers(),
                "ui-test-user", null, null).showDialog());
        TextField search = node("#searchBox");
        CheckBox disclaimer = node("#offlineDisclaimerCheckBox");
        ListView<Printer> list = node("#printerList");
        Node print = node("#printButton");

        // The disclaimer is accepted first and the search edited afterwards, to check that the
        // edit undoes the acceptance.
        onFx(() -> {
            disclaimer.setSelected(true);
            search.setText("printer");
        });
        // Editing the search withdraws the acceptance, and Print waits for it again.
        assertTrue(print.isDisabled());
        // After the edit the disclaimer is accepted again, with the first list entry selected,
        // which lets Print run.
        onFx(() -> {
            search.setText("new-printer.corp");
            list.getSelectionModel().select(0);
            disclaimer.setSelected(true);
        });
        click(print);
        // The text typed into the search box is printed after "customInput:".
        assertPrinted("customInput:new-printer.corp");
    }

    @Test
    void directPrintPickerPrintsTheSelectedPrinterOnlyWhenOneIsSelected() throws Exception {
        List<Printer> printers = printers();
        onFx(() -> new DirectPrintNotificationDialog(new Stage(), new LocalizationHelper(Locale.ENGLISH), printers,
                "ui-test-user", null, null).showDialog());
        ListView<Printer> list = node("#printerList");
        CheckBox remember = node("#rememberMeCheckBox");
        Node print = node("#printButton");

        // With no printer selected, Print must be disabled.
        onFx(() -> list.getSelectionModel().clearSelection());
        assertTrue(print.isDisabled());
        onFx(() -> {
            list.getSelectionModel().select(printers.get(1));
            remember.setSelected(true);
        });
        click(print);
        assertPrinted("selectedInput:127.0.0.2:remember");
    }

    /**
     * Starts the task as main does, without waiting: the proxy dialog's showAndWait keeps start()
     * running until it is answered.
     */
    private static void startTask(final String... args) {
        // The arguments are parsed as a command line would be and stored where LPMCUI's start
        // reads them.
        LPMCUI.setArguments(ReflectionUtility.processArguments(args));
        // runLater rather than onFx: onFx would wait up to 10 seconds for start(), which stays
        // blocked in showAndWait until the window is answered.
        Platform.runLater(() -> new LPMCUI().start(new Stage()));
    }

    private static List<Printer> printers() {
        // Two printers with distinct asset ids, addresses and host names; the direct print test
        // picks the second one and expects its address 127.0.0.2.
        return List.of(printer(1L, "Office", "127.0.0.1", "office-printer"), printer(2L, "Lobby", "127.0.0.2", "lobby-printer"));
    }

    private static Printer printer(final long assetId, final String name, final String ip, final String host) {
        Printer printer = new Printer();
        printer.setAssetId(assetId);
        printer.setName(name);
        printer.setIpAddress(ip);
        printer.setHostName(host);
        // Each printer gets a user set and a Capabilities object, so neither field is left null.
        printer.setUsers(Set.of("ui-test-identity"));
        printer.setCapabilities(new Capabilities());
        return printer;
    }

    /**
     * The first node of a showing window that matches the selector, waited for up to 10 seconds.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(final String selector) throws Exception {
        // 100 tries, 100 ms apart, make the 10-second limit.
        for (int i = 0; i < 100; i++) {
            // Only showing windows are searched; Scene.lookup returns the first match in the scene
            // graph or null, and the lookup runs on the FX thread.
            Node found = onFx(() -> Window.getWindows().stream().filter(Window::isShowing)
                    .map(window -> window.getScene().lookup(selector)).filter(Objects::nonNull).findFirst().orElse(null));
            if (found != null) {
                // Unchecked cast: a node of another type fails with ClassCastException where the
                // caller assigns it.
                return (T) found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("No " + selector + " shown");
    }

    private static Button button(final DialogPane pane, final ButtonData data) throws Exception {
        // Finds the ButtonType with the wanted ButtonData, then the Button the pane made for it;
        // orElseThrow fails the test if the pane has no such button.
        return onFx(() -> (Button) pane.lookupButton(pane.getButtonTypes().stream()
                .filter(type -> type.getButtonData() == data).findFirst().orElseThrow()));
    }

    private static void click(final Node node) throws Exception {
        // Fires a MOUSE_CLICKED event straight at the node, with the primary button, a click count
        // of 1 and the synthesized flag set; this also works for nodes that are not Buttons and
        // have no fire().
        onFx(() -> Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null)));
    }

    private static void onFx(final Runnable action) throws Exception {
        // The Runnable is wrapped in a Callable that returns null, so both forms share the same
        // wait and error handling.
        onFx(() -> {
            action.run();
            return null;
        });
    }

    private static <T> T onFx(final Callable<T> action) throws Exception {
        // FutureTask keeps any exception the action throws and get rethrows it as an
        // ExecutionException, which fails the test.
        FutureTask<T> task = new FutureTask<>(action);
        Platform.runLater(task);
        // get throws TimeoutException if the FX thread has not run the action within 10 seconds.
        return task.get(10, TimeUnit.SECONDS);
    }

    private void assertPrinted(final String line) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, for an exact whole line, because windows print
        // after the action that answered them returns.
        for (int i = 0; i < 100 && printed.toString(StandardCharsets.UTF_8).lines().noneMatch(line::equals); i++) {
            Thread.sleep(100);
        }
        // The last check fails with the whole buffer in the message.
        assertTrue(printed.toString(StandardCharsets.UTF_8).lines().anyMatch(line::equals), () -> line + " not in:\n" + printed);
    }
}
