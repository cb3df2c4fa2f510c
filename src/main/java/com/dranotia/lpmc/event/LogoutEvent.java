/*
 * Immutable event of type CLOUD_LOGOUT that carries only the user string it was built with.
 */
package com.dranotia.lpmc.event;

public class LogoutEvent implements Event
{

    private final String user;

    public LogoutEvent(String user)
    {
        this.user=user;
    }

    public String getUser()
    {
        return user;
    }

    @Override
    public EventType getType()
    {
        return EventType.CLOUD_LOGOUT;
    }
}
