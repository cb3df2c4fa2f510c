package com.dranotia.lpmc.event;

/**
 * Enumeration of service events in the LPMC
 */
public enum EventType
{
    /**
     * Event kinds reported through Event.getType. The constants carry no data; any payload lives
     * on the event classes.
     */
    HOSTNAME_CHANGE,
    IP_ADDRESS_CHANGE,
    STARTUP,
    SHUTDOWN,
    SLEEP,
    JOB_SUBMIT,
    BULK_UPDATE_RESPONSE,
    CLOUD_LOGOUT,
    HYBRID_DELETE,
    HYBRID_SUBMISSION
}
