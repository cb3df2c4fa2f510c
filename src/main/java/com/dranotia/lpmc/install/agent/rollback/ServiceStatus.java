/*
 * Holds the service states as plain strings, so callers compare them with equals. The private
 * constructor throws, which stops the class from being instantiated, even reflectively.
 */
package com.dranotia.lpmc.install.agent.rollback;

public final class ServiceStatus {

    public static final String SERVICE_RUNNING = "SERVICE_RUNNING";
    public static final String SERVICE_STOPPED = "SERVICE_STOPPED";
    public static final String SERVICE_ERROR = "SERVICE_ERROR";
    public static final String SERVICE_NOT_EXIST = "SERVICE_NOT_EXIST";
    public static final String SERVICE_STOP_FAILED = "SERVICE_STOP_FAILED";
    public static final String SERVICE_UNKNOWN = "SERVICE_UNKNOWN";

    private ServiceStatus(){
        throw new IllegalStateException("Illegal use of constructor");
    }

}
