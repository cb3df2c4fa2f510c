package com.dranotia.lpmc.service.userapp;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.UiSettings;
import com.dranotia.lpmc.util.ApplicationContextUtil;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * The sign-in UI's answers as the service reads them from the UI process. The UI prints its answer and exits at
 * once, so the process has ended before the service reads a line.
 */
class AuthenticationUILauncherTest {

    @BeforeAll
    static void configuration() {
        LpmcConfiguration configuration = new LpmcConfiguration();
        configuration.setUiSettings(new UiSettings());
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(LpmcConfiguration.class, () -> configuration);
        context.refresh();
        new ApplicationContextUtil().setApplicationContext(context);
    }

    @AfterAll
    static void noConfiguration() {
        new ApplicationContextUtil().setApplicationContext(null);
    }

    /** Starts the sign-in for alice with a UI that has printed the given shell output and exited. */
    static AuthenticationUIListener signInWithUiThatPrinted(final String script) throws Exception {
        Runtime runtime = mock(Runtime.class);
        when(runtime.exec(any(String[].class))).thenAnswer(call -> {
            Process ui = new ProcessBuilder("sh", "-c", script).start();
            ui.waitFor();
            return ui;
        });
        AuthenticationUIListener listener = mock(AuthenticationUIListener.class);
        AuthenticationUILauncher launcher = new AuthenticationUILauncher(runtime);
        launcher.registerListener(listener);
        launcher.start("http://127.0.0.1:8090/oauth/authorize?response_type=code", "alice");
        return listener;
    }

    @Test
    void browserTimeoutPrintedAfterAnotherLineCancelsTheSignIn() throws Exception {
        AuthenticationUIListener listener = signInWithUiThatPrinted(
                "echo 'error:Accept timed out'; echo 'LPMCUI::DefaultBrowser::Timeout::alice'");

        verify(listener, timeout(5000)).onDefaultBrowserTimeout("alice");
    }

    @Test
    void uiThatFailedToLaunchCancelsTheSignIn() throws Exception {
        AuthenticationUIListener listener = signInWithUiThatPrinted(
                "echo 'Unable to open DISPLAY' >&2; echo 'LPMCUI::FailedToLaunch::alice::exit code 1' >&2; exit 1");

        verify(listener, timeout(5000)).onDefaultBrowserError("alice");
    }
}
