/*
 * Keeps two firewall rules in step with the operating system's firewall by running external
 * commands: an allow rule for the universal service on the configured TCP listener port, and a
 * block rule for the UI program. addFirewallRules first deletes the legacy rule names, then, for
 * each new rule, reads the existing rule of that name and deletes, re-adds or adds it as needed. A
 * rule is only added when one of its profiles is an active Spring profile. Each command array
 * comes from a platform helper, and an empty array skips that step.
 */
package com.dranotia.lpmc.service.firewall;

import com.dranotia.lpmc.universal.commons.firewall.FirewallRule;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.printqueue.CommonsUniversalPrintQueueHelper;
import com.dranotia.lpmc.universal.commons.utility.OSInfo;
import com.dranotia.lpmc.universal.commons.utility.OSUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class FirewallManager {
    private static final Logger LOGGER = LogManager.getLogger(FirewallManager.class);
    /**
     * Legacy rule names, deleted by name only at the start of addFirewallRules.
     */
    private static final List<String> LPMC_OLD_FIREWALL_RULES = List.of(
            "LPMC Port",
            "LPMC SSL Port LPMServerless",
            "LPMC SSL Port DirectPrint"
    );
    private static final String LPMC_FIREWALL_RULE_NAME = "Dranotia Print Management Client (Universal Service)";
    private static final String LPMC_UI_FIREWALL_RULE_NAME = "Dranotia Print Management Client (Universal UI)";
    private final LpmcConfiguration configuration;
    /**
     * Active Spring profiles, matched against each rule's profile list to decide whether the rule
     * is added.
     */
    private final List<String> activeProfiles;

    public FirewallManager(LpmcConfiguration configuration, Environment environment) {
        this.configuration = configuration;
        this.activeProfiles = List.of(environment.getActiveProfiles());
    }

    /**
     * Rebuilt on every call, so the service port follows the current configuration; the UI rule
     * has no port or protocol. Example: a service port of 9443 gives an allow rule with port
     * "9443" and protocol TCP for the Hybrid and Direct profiles.
     */
    public List<FirewallRule> prepareNewFirewallRules() {
        int esfListenerPort = configuration.getListenerPortSettings().getUniversalServicePort();
        return List.of(new FirewallRule(OSUtility.getInstance().getProgramPath(
                        "lpmc-universal-service"),
                List.of("Hybrid", "Direct"),
                LPMC_FIREWALL_RULE_NAME,
                String.valueOf(esfListenerPort),
                "TCP",
                "allow"),
                new FirewallRule(OSUtility.getInstance().getProgramPath("lpmc-universal-ui"),
                List.of("Cloud", "Hybrid", "Direct"),
                LPMC_UI_FIREWALL_RULE_NAME,
                null,
                null,
                "block"));
    }

    /**
     * Deletes both current rules by name whatever the active profiles are; the legacy names are
     * left alone.
     */
    public void deleteFirewallRule() {
        List<FirewallRule> firewallRules = prepareNewFirewallRules();

        firewallRules.forEach(this::deleteFirewallRule);
    }

    /**
     * Each rule is handled in one of three ways. If it exists with a different port or program, it
     * is deleted and then re-added. If it is absent, it is added. If it exists and matches,
     * nothing is done. Any add also needs a matching profile. Example: an existing port of "8080"
     * against a new "9443" means delete, then add.
     */
    public void addFirewallRules() {

        deleteOldFirewallRules();

        List<FirewallRule> firewallRules = prepareNewFirewallRules();

        firewallRules.forEach(firewallRule -> {

            FirewallRule existingRule = getExistingFirewallRule(firewallRule);
            if (checkIfFirewallRuleDeletionNeeded(firewallRule, existingRule)) {
                // When the delete returns false (an empty command or an IOException), the old rule
                // stays and no add is made.
                if (deleteFirewallRule(firewallRule) && checkIfFirewallRuleAdditionNeeded(firewallRule)) {
                    addFirewallRule(firewallRule);
                }
            } else if (existingRule == null && checkIfFirewallRuleAdditionNeeded(firewallRule)) {
                addFirewallRule(firewallRule);
            }
        });
    }
    /**
     * The exit code is only logged, so a non-zero code does not count as a failure. An interrupt
     * restores the thread's flag and is rethrown unchecked, which ends the forEach in
     * addFirewallRules.
     */
    private void addFirewallRule(final FirewallRule firewallRule) {
        String[] firewallRuleAddCommand = OSUtility.getInstance().getLaunchAddFirewallRuleCommand(firewallRule);
        if (firewallRuleAddCommand.length > 0) {
            try {
                Process fireWallAdditionProcess = Runtime.getRuntime().exec(firewallRuleAddCommand);
                int fireWallAdditionExitCode = fireWallAdditionProcess.waitFor();
                String rule = firewallRule.ruleName();
                LOGGER.info("Adding FireWall Rule for: {}, ExitCode = {}", rule, fireWallAdditionExitCode);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                LOGGER.error("Exception while adding firewall rule", e);
            }
        }
    }

    private boolean deleteFirewallRule(final FirewallRule firewallRule) {
        String[] firewallRuleDeletionCommand =
                CommonsUniversalPrintQueueHelper.getLaunchDeleteFirewallRuleCommand(firewallRule.ruleName());
        if (firewallRuleDeletionCommand.length > 0) {
            try {
                Process fireWallDeletionProcess = Runtime.getRuntime().exec(firewallRuleDeletionCommand);
                int fireWallDeletionExitCode = fireWallDeletionProcess.waitFor();
                String rule = firewallRule.ruleName();
                LOGGER.info("Deleting FireWall Rule: {}, ExitCode = {}", rule, fireWallDeletionExitCode);
                // True means the command ran, not that a rule was actually removed, because the
                // exit code is not checked.
                return true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (IOException e) {
                LOGGER.error("Exception while deleting firewall rule {}", firewallRule.ruleName(), e.fillInStackTrace());
                return false;
            }
        }
        return false;
    }

    private void deleteOldFirewallRules() {
        LPMC_OLD_FIREWALL_RULES.forEach(ruleName -> {
            // Deletion uses only the rule name, so the other fields stay null or empty.
            final FirewallRule oldFirewallRule = new FirewallRule(null, Collections.emptyList(), ruleName, null, null,
                    null);
            deleteFirewallRule(oldFirewallRule);
        });
    }

    /**
     * A rule is only replaced when the existing rule has a port or program that differs from the
     * new one; a null field in the existing rule counts as a match. Example: same program and a
     * null port means no deletion.
     */
    private boolean checkIfFirewallRuleDeletionNeeded(final FirewallRule newRule, FirewallRule existingRule) {
        if ((existingRule != null) && (newRule != null)) {
            final String rule = newRule.ruleName();
            LOGGER.info("FireWall Rule exist for: {}", rule);
            return ((existingRule.port() != null && !existingRule.port().equals(newRule.port())) ||
                    (existingRule.program() != null && !existingRule.program().equals(newRule.program())));
        }
        return false;
    }


    /**
     * Returns null when the platform gives no command or the output has no Program line, and
     * addFirewallRules then treats the rule as absent.
     */
    private FirewallRule getExistingFirewallRule(final FirewallRule firewallRule) {
        String[] ruleExistsCommand =
                OSUtility.getInstance().getCheckFirewallRuleExistsCommand(firewallRule.ruleName());
        FirewallRule existingRule = null;
        if (ruleExistsCommand.length > 0) {
            existingRule =
                    OSInfo.executeCommand(ruleExistsCommand, bufferedReader -> {
                        return getExistingRule(bufferedReader, firewallRule);
                    });
        }
        return existingRule;
    }

    /**
     * Example: with only "Cloud" active, the UI rule qualifies and the service rule does not.
     */
    private boolean checkIfFirewallRuleAdditionNeeded(final FirewallRule firewallRule) {
        return activeProfiles.stream().anyMatch(activeProfile ->
                firewallRule.profile().contains(activeProfile));
    }

    /**
     * Reads the command output line by line, and the last matching line wins. The port is the text
     * after the first colon, so "LocalPort: 9443" gives "9443". The program is everything after
     * the "Program:" label, so a drive-letter path keeps its colon. The profile, name, protocol
     * and action are copied from the requested rule.
     */
    private FirewallRule getExistingRule(final BufferedReader bufferedReader, final FirewallRule firewallRule) {
        FirewallRule retVal = null;
        String line;
        String port = null;
        String program = null;

        try {
            while ((line = bufferedReader.readLine()) != null) {
                if (line.startsWith("LocalPort:")) {
                    port = line.split(":")[1].trim();
                } else if (line.startsWith("Program:")) {
                    program = line.split("Program:")[1].trim();
                }
            }
            if (program != null) {
                retVal = new FirewallRule(program, firewallRule.profile(), firewallRule.ruleName(), port,
                        firewallRule.protocol(), firewallRule.action());
            }
        } catch (IOException e) {
            LOGGER.error("Error in getRulePort ", e);
        }
        return retVal;
    }
}
