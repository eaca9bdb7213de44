/*
 * Stand-in for the Nokia UI API's DeviceControl (a phone's backlight), for running LocViewer as a
 * Nokia phone in MicroEmulator. Not Nokia's code: it reports each level it is given.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /** The level last set, or -1 before any call. */
    public static volatile int lastLevel = -1;

    /** How many times the lights were set. */
    public static volatile int count;

    public static void setLights(int num, int level) {
        if (level < 0 || level > 100) {
            throw new IllegalArgumentException("level " + level);
        }
        lastLevel = level;
        count++;
        System.out.println("DeviceControl: lights " + num + " set to " + level + " %");
    }
}
