/*
 * Stand-in for a phone's serial ports in MicroEmulator (see README), which loads it for the comm:
 * scheme. "comm:COM1;baudrate=4800" opens the TCP stream that the system property comm.COM1 names
 * as host:port, e.g. -Dcomm.COM1=localhost:10110 where standin.GpsDevice listens.
 */
package org.microemu.cldc.comm;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.cldc.socket.SocketConnection;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        int end = name.indexOf(';');
        String port = name.substring("comm:".length(), end == -1 ? name.length() : end);
        String address = System.getProperty("comm." + port);
        if (address == null) {
            throw new ConnectionNotFoundException("No such port: " + port);
        }
        int colon = address.lastIndexOf(':');
        return new SocketConnection(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
