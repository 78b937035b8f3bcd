/*
 * Gives tests one static call, destroy, that tears Parse down.
 */
package com.parse;

/**
 * Robolectric makes a new App, which initializes Parse, for every test in one JVM: Parse is
 * reset after each.
 */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
