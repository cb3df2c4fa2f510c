package com.dranotia.lpmc.install.agent;

import com.dranotia.lpmc.install.agent.state.AgentState;
import com.dranotia.lpmc.install.agent.state.InstallLaunchState;
import com.dranotia.lpmc.install.agent.state.InstallingState;
import com.dranotia.lpmc.universal.commons.update.appstate.ApplicationState;
import com.dranotia.lpmc.universal.commons.update.appstate.StatePersistence;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The install agent program. It runs outside the binary location, so it survives the installer
 * replacing it, and drives the AgentState chain until a state sets null as the next state.
 */
public class InstallAgent {

    private static final Logger logger = LoggerFactory.getLogger(InstallAgent.class);

    private AgentState state;

    public InstallAgent(AgentState state) {
        this.state = state;
    }

    /**
     * Sets the state to run next. Null ends the state machine.
     */
    public void setState(AgentState state) {
        this.state = state;
    }

    /**
     * Each state runs, then picks the next one.
     */
    public void run() {
        while (state != null) {
            logger.info("Running state: {}", state.getClass().getSimpleName());
            state.execute();
            state.next(this);
        }
    }

    /**
     * No arguments are expected. Everything the agent needs comes from the update state file.
     */
    public static void main(String[] args) {
        // Set before the first log line, as the service does: the log's data-privacy rewrite
        // reads the keystore.
        System.setProperty("lpmc.lock", "<LPMC_LOCK_PLACEHOLDER>");
        logger.info("LPMC Install Agent Start");
        try {
            new InstallAgent(getInitialState()).run();
        } catch (Exception e) {
            logger.error("Install agent failed:", e);
        }
        logger.info("LPMC Install Agent End");
        System.exit(0);
    }

    /**
     * An agent restarted while the installer runs (saved state INSTALLING) goes back to monitoring
     * it. Every other saved state starts with InstallLaunchState, which only acts on
     * INSTALL_AGENT_STARTUP and otherwise ends the state machine.
     */
    private static AgentState getInitialState() {
        ApplicationState appState = StatePersistence.getInstance().loadState();
        logger.info("Saved state: {}", appState.currentState);
        if (appState.currentState == ApplicationState.State.INSTALLING) {
            return new InstallingState();
        }
        return new InstallLaunchState();
    }
}
