/*
 * Static pass-throughs to System.getProperty and System.getenv, each returning null when the name
 * is not defined.
 */
package com.dranotia.lpmc.utilities;

public class RuntimeSystem {
    private RuntimeSystem() {
        throw new IllegalStateException("Illegal use of constructor");
    }

    public static String getProperty(String name) {return System.getProperty(name);}

    public static String getenv(String name) { return System.getenv(name);}
}
