/*
 * Chooses one device-specific DeviceDetector at first use and hands the same object to every later
 * caller. getInstance runs feature probes in a fixed order, using hasClass and the system-property
 * helpers, and loads the first matching subclass by name. Any failure while loading falls back to
 * the base class, whose instance methods do nothing or report no data directory, so callers always
 * get a usable object. getCommPorts and the probe helpers are static and need no instance.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class DeviceDetector {
    /**
     * Written once inside the lock in getInstance and then returned to every caller.
     */
    private static DeviceDetector instance;
    /**
     * Monitor that getInstance synchronizes on while it picks the instance.
     */
    public static Object lock = new Object();

    public void release() {
        return;
    }

    public void setLights(int level) throws IllegalArgumentException {
    }

    /**
     * The base implementation knows no data directory.
     */
    public String getDataDirectory() {
        return null;
    }

    /**
     * Obtains comm port names.
     */
    public static Enumeration getCommPorts() {
        // Port names go into this vector in property order. The result is an enumeration over it,
        // which is empty when the property is unset.
        Vector p = new Vector();

        String commPorts = System.getProperty("microedition.commports");

        if (commPorts != null) {
            int index;
            int start = 0;

            do {
                String port;

                // Example: "COM0,COM1" yields "COM0" then "COM1". Empty pieces are kept, so "a,,b"
                // gives an empty middle name and a trailing comma adds an empty last name.
                if ((index = commPorts.indexOf(',', start)) != -1) {
                    port = commPorts.substring(start, index);
                } else {
                    port = commPorts.substring(start);
                }

                // When no comma is left, index is -1, start becomes 0, and the loop ends after
                // adding this last piece.
                start = index + 1;

                p.addElement(port);
            } while (index != -1);
        }

        return p.elements();
    }

    /**
     * @return Whether JSR-82 Bluetooth API is present
     */
    public static boolean hasBluetooth() {
        return hasClass("javax.bluetooth.LocalDevice");
    }

    /**
     * @param className
     * @return Whether class exists
     */
    public static boolean hasClass(String className) {
        boolean ret = true;

        try {
            // Only ClassNotFoundException turns the answer to false. Loading a class here also
            // runs its static initialisation.
            Class.forName(className);
        } catch (ClassNotFoundException ex) {
            ret = false;
        }

        return ret;
    }

    /**
     * @param property
     * @return Whether system property exists
     */
    public static boolean hasSystemProperty(String property) {
        return System.getProperty(property) != null;
    }

    /**
     * @param property
     * @param value
     * @return Value of system property equals specified value
     */
    public static boolean systemPropertyEquals(String property, String value) {
        String prop = System.getProperty(property);
        // An unset property gives false rather than throwing, and a null value never matches.
        return prop != null ? prop.equals(value) : false;
    }

    /**
     * Factory method.
     * @return DeviceDetector instance
     */
    public static DeviceDetector getInstance() {
        if (null == instance) {
            // double-checked locking
            synchronized (lock) {
                if (null == instance) {
                    DeviceDetector inst = null;
                    try {
                        // The probes run in this order and the first match wins, so a device that
                        // matches several gets the earliest one. Each subclass is loaded by name
                        // and cast to DeviceDetector.
                        if (hasClass("com.siemens.mp.io.File")) {
                            inst = ((DeviceDetector) Class.forName(
                                    "de.zentevia.util.SiemensDevice").newInstance());
                        } else if (hasSystemProperty("com.siemens.mp.systemfolder.inbox")) {
                            inst = ((DeviceDetector) Class.forName(
                                    "de.zentevia.util.Siemens75Device").newInstance());
                        } else if (hasClass("com.nokia.mid.ui.DeviceControl")) {
                            inst = ((DeviceDetector) Class.forName(
                                    "unnamed.LightController").newInstance());
                        } else if (systemPropertyEquals("microedition.io.file.FileConnection.version", "1.0")) {
                            // Devices that report FileConnection version 1.0, the JSR-75 file API
                            // property, get the data-directory subclass.
                            inst = ((DeviceDetector) Class.forName(
                                    "unnamed.DataDirectoryLocator").newInstance());
                        } else {
                            inst = new DeviceDetector();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        inst = new DeviceDetector();
                    }
                    // Assigned once. Later calls skip the lock because the outer check sees a
                    // non-null instance.
                    instance = inst;
                }
            }
        }
        return instance;
    }

    static {
        final String[] imeiProperties = {"com.siemens.mp.imei",
                                      "com.sonyericsson.imei",
                                      "com.sonyericsson.IMEI",
                                      "phone.imei",
                                      "IMEI",
                                      "com.nokia.IMEI",
                                      "device.imei"};

    }

}
