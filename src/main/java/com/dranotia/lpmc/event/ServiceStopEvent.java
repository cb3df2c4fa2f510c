/*
 * Stateless marker event whose only content is its SHUTDOWN type.
 */
package com.dranotia.lpmc.event;

public class ServiceStopEvent implements Event
{
    @Override
    public EventType getType()
    {
        return EventType.SHUTDOWN;
    }
}
