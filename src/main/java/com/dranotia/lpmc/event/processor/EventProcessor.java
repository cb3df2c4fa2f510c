package com.dranotia.lpmc.event.processor;

import com.dranotia.lpmc.event.Event;

/**
 * Base class for processing LPMC events.
 * @param <T> The type of event that this processor handles, must extend {@link Event}.
 */
public abstract class EventProcessor<T extends Event>
{
    /**
     * Protected so that only subclasses, each bound to one event type, can be created.
     */
    protected EventProcessor()
    {
    }

    /**
     * Processes an event.
     * @param item The event to be processed.
     */
    public abstract void processEvent(final T  item);
}
