/*
 * Checks that IPChangeMonitor passes an event to IPChangeProcessor only when the local address
 * differs from the one seen before. NetUtils' singleton is statically mocked to report the same
 * address twice and then a different one, across three refreshIPAddress calls.
 */
package com.dranotia.lpmc.service.network;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

import com.dranotia.lpmc.event.processor.IPChangeProcessor;
import com.dranotia.lpmc.universal.commons.models.configuration.json.LpmcConfiguration;
import com.dranotia.lpmc.universal.commons.models.configuration.json.ScheduleSettings;
import com.dranotia.lpmc.universal.commons.network.utility.NetUtils;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * The hybrid jobs' file links name this client's address, so a new address must re-sync them.
 */
class IPChangeMonitorTest {

    @Test
    void onlyANewAddressResyncsTheJobs() {
        LpmcConfiguration configuration = new LpmcConfiguration();
        configuration.setScheduleSettings(new ScheduleSettings());
        IPChangeProcessor processor = mock(IPChangeProcessor.class);
        NetUtils netUtils = mock(NetUtils.class);
        // Successive calls return the first address, the same address again, then a different one.
        when(netUtils.getLocalIpAddress()).thenReturn("10.77.0.2", "10.77.0.2", "10.77.0.5");
        IPChangeMonitor monitor = new IPChangeMonitor(configuration, processor);

        try (MockedStatic<NetUtils> net = mockStatic(NetUtils.class)) {
            net.when(NetUtils::getInstance).thenReturn(netUtils);
            monitor.refreshIPAddress();
            // The first refresh records the starting address. Whatever it did to the processor is
            // cleared, so the checks below see only later calls.
            clearInvocations(processor);

            monitor.refreshIPAddress();
            // The address is unchanged, so the processor must not be touched.
            verifyNoInteractions(processor);

            monitor.refreshIPAddress();
            // The address changed, so exactly one event must reach the processor.
            verify(processor).processEvent(any());
        }
    }
}
