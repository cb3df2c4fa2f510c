/*
 * Stateless marker event whose only content is its STARTUP type.
 */
package com.dranotia.lpmc.event;

public class ServiceStartEvent implements Event
{
    @Override
    public EventType getType()
    {
        return EventType.STARTUP;
    }
}
