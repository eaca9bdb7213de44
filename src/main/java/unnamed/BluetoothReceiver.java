/*
 * Reads a Bluetooth serial stream for the NMEA reader. When the URL holds a colon it opens that
 * URL directly. Otherwise it discovers nearby devices, searches each one for a service with a
 * single fixed UUID, and connects to the first record that opens. Discovery runs on the reader
 * thread, which waits on this object's monitor while the JSR-82 callbacks fill the device and
 * service lists and wake it: inquiryCompleted when the inquiry ends, serviceSearchCompleted once
 * every search id is cleared. run must get the discovery agent before the reader starts, and
 * shutdown cancels any pending inquiry or search so the waiting thread is released.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class BluetoothReceiver extends NmeaReader implements DiscoveryListener {

    /**
     * Set in run before the reader starts; the discovery path of openConnection and shutdown both
     * use it.
     */
    private DiscoveryAgent agent;
    /**
     * Remote devices found by the current inquiry, each kept once; cleared at the start of each
     * discovery.
     */
    private Vector devices = new Vector();
    /**
     * Service records reported by all searches of one discovery, in arrival order; the connection
     * loop tries them in that order.
     */
    private Vector services = new Vector();
    private boolean inquiring;
    private int inquiryError;
    /**
     * Transaction id of each device's search, index-aligned with devices; a slot becomes -1 when
     * its search finishes or could not start.
     */
    private int[] searchIds;
    /**
     * Response code per device, index-aligned with devices; SERVICE_SEARCH_ERROR marks a search
     * that never started.
     */
    private int[] searchErrors;
    /**
     * Cleared after a failed direct open so that repeated failing attempts show the message only
     * once; a successful open sets it again.
     */
    private boolean reportState = true;

    public void openConnection() throws IOException {
        // A URL without a colon means no connection URL is known yet, so discovery runs first.
        if (url.indexOf(':') == -1) {
//inquiry
            listener.showInfo(Messages.getString("TEXT_INQUIRING"));
            devices.removeAllElements();
            // The thread blocks until inquiryCompleted calls notify. The inquiry starts under the
            // lock, so its notify cannot come before the wait.
            synchronized (this) {
                // startInquiry may throw BluetoothStateException, which is an IOException and so
                // leaves openConnection to its caller.
                inquiring = agent.startInquiry(DiscoveryAgent.GIAC, this);
                try {
                    wait();
                } catch (InterruptedException exInterrupted) {
                }
            }
            inquiring = false;
            // Any other end of the inquiry, such as INQUIRY_TERMINATED after shutdown cancels it,
            // is reported with its numeric code and ends this attempt.
            if (inquiryError != DiscoveryListener.INQUIRY_COMPLETED) {
                listener.showError(Messages.format("TEXT_INQUIRY_ERROR", new Object[]{new Integer(inquiryError)}));
                return;
            }
            if (devices.size() == 0) {
                listener.showError(Messages.getString("TEXT_NO_DEVICE_FOUND"));
                return;
            }
            UUID[] uuids = new UUID[]{new UUID(0x1101)};

            searchIds = new int[devices.size()];
            searchErrors = new int[devices.size()];

//search services
            services.removeAllElements();
            // The searches start under the lock, so serviceSearchCompleted runs only once every id
            // is known and this thread waits.
            synchronized (this) {
                boolean searching = false;
                for (int ix = 0; ix < devices.size(); ix++) {
                    RemoteDevice device = (RemoteDevice) devices.elementAt(ix);
                    try {
                        // Each device gets its own search; a device whose search cannot start is
                        // marked at once, so the completion check does not wait for it.
                        searchIds[ix] = agent.searchServices(null, uuids, device, this);
                        searching = true;
                    } catch (BluetoothStateException ex) {
                        searchIds[ix] = -1;
                        searchErrors[ix] = DiscoveryListener.SERVICE_SEARCH_ERROR;
                    }
                }
                // The thread blocks until serviceSearchCompleted finds every search id cleared,
                // unless no search could start.
                if (searching) {
                    try {
                        wait();
                    } catch (InterruptedException exInterrupted) {
                    }
                }
            }
            // Searches that ended with any code other than SERVICE_SEARCH_COMPLETED are reported
            // per device, but the connection attempt still goes on with the records found
            // elsewhere.
            for (int ix = 0; ix < devices.size(); ix++) {
                if (searchErrors[ix] != DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
                    RemoteDevice device = (RemoteDevice) devices.elementAt(ix);
                    // A device out of range gives no name; its address stands for it.
                    String name;
                    try {
                        name = device.getFriendlyName(false);
                    } catch (IOException ex) {
                        name = device.getBluetoothAddress();
                    }
                    listener.showError(Messages.format("TEXT_SERVICE_SEARCH_ERROR", new Object[]{
                        name, new Integer(searchErrors[ix])}));
                }
            }
            if (services.size() == 0) {
                listener.showError(Messages.getString("TEXT_NO_SERVICE_FOUND"));
                return;
            }
            for (Enumeration e = services.elements(); e.hasMoreElements();) {
                ServiceRecord service = (ServiceRecord) e.nextElement();
                // Asks for a URL with no authentication or encryption and without requiring the
                // master role.
                String url = service.getConnectionURL(
                        ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                // Storing the found URL gives it a colon, so a later call opens it directly
                // without discovery; the listener also receives it.
                this.url = url;
                try {
                    connection = (StreamConnection) Connector.open(url, Connector.READ);
                    inputStream = ((InputConnection) connection).openInputStream();
                    dataReceived = true;
                    listener.setConnectionURL(url);
                    // The first record that opens wins; a failed open is reported and the next
                    // record is tried.
                    break;
                } catch (IOException ex) {
                    listener.showError("connect: " + ex.getMessage());
                }
            }
        } else {
            if (reportState) listener.showInfo(Messages.getString("TEXT_OPENING_CONNECTION"));
            try {
                connection = (StreamConnection) Connector.open(url, Connector.READ);
                inputStream = ((InputConnection) connection).openInputStream();
                dataReceived = true;
                reportState = true;
            } catch (IOException ex) {
                if (reportState) {
                    listener.showError("connect: " + ex.getMessage());
                    reportState = false;
                }
            }
        }
        // Both paths end here, whether or not a stream was opened.
        super.openConnection();
    }

    public void deviceDiscovered(RemoteDevice dev, DeviceClass cls) {
        try {
            dev.getFriendlyName(false);
        } catch (IOException ex) {
        }
        // An inquiry may report the same device more than once; it is kept only once, so each
        // device gets one search.
        if (devices.indexOf(dev) == -1) {
            this.devices.addElement(dev);
        }
    }

    /**
     * Stores the result before waking the waiting thread, which reads inquiryError once it
     * resumes.
     */
    public void inquiryCompleted(int error) {
        inquiryError = error;
        synchronized (this) {
            notify();
        }
    }

    /**
     * Called for each device's search; records from all devices collect in one list.
     */
    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        for (int i = 0; i < servRecord.length; i++) {
            this.services.addElement(servRecord[i]);
        }
    }

    /**
     * Synchronized, so it cannot run until openConnection has started every search and released
     * the monitor in wait. An unknown id changes no slot but still triggers the check. Example:
     * with ids {5, 7}, completing 5 leaves {-1, 7} and returns; completing 7 leaves {-1, -1} and
     * notifies.
     */
    public synchronized void serviceSearchCompleted(int transID, int respCode) {
        int ix = -1;
        for (int i = 0; i < searchIds.length; i++) {
            if (searchIds[i] == transID) {
                ix = i;
                break;
            }
        }
        if (ix != -1) {
            searchIds[ix] = -1;
            searchErrors[ix] = respCode;
        }
        for (int i = 0; i < searchIds.length; i++) {
            if (searchIds[i] != -1) {
                return;
            }
        }
        synchronized (this) {
            this.notify();
        }
    }

    public void run() {
        try {
            // Without an agent the error is shown and the reader never starts.
            this.agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
        } catch (BluetoothStateException ex) {
            listener.showError(ex.toString());
            return;
        }
        super.run();
    }

    public void shutdown() {
        // Once the worker thread has ended, only the reader's own shutdown is left.
        if (!thread.isAlive()) {
            super.shutdown();
            return;
        }
        // A cancelled inquiry ends through inquiryCompleted, which wakes the thread blocked in
        // openConnection.
        if (inquiring) {
            agent.cancelInquiry(this);
        }

        // searchIds stays null until the first service search; cancelled searches finish through
        // serviceSearchCompleted, which frees the waiting thread once every id is cleared.
        if (searchIds != null) {
            for (int i = 0; i < searchIds.length; i++) {
                if (searchIds[i] > 0) {
                    agent.cancelServiceSearch(searchIds[i]);
                }
            }
        }
        super.shutdown();
    }
}
