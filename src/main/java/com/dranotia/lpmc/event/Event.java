package com.dranotia.lpmc.event;

/**
 * Represents an event in the system.
 * Events serve as a base interface for all types of events
 * that can occur during the application's lifecycle.
 */
public interface Event
{
    /**
     * Identifies the event kind, so a processor can tell events apart without instanceof checks.
     */
    EventType getType();
}
