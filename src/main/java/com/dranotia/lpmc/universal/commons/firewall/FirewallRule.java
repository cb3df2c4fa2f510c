/*
 * Record carrying one firewall rule: program, profiles, rule name, port, protocol and action.
 */
package com.dranotia.lpmc.universal.commons.firewall;

import java.util.List;

public record FirewallRule(
        String program,
        List<String> profile,
        String ruleName,
        String port,
        String protocol,
        String action) {


}
