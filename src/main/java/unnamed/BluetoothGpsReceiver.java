/*
 * Finds a Bluetooth serial-port service (UUID 0x1101) and opens a read-only stream to it before
 * handing control to the superclass. On the first call, discoverAndConnect runs a device inquiry
 * and blocks on this object's monitor until inquiryCompleted notifies. It then starts one service
 * search per found device and blocks again until serviceSearchCompleted sees every search
 * finished. The listener callbacks fill the shared devices and services vectors and the handle and
 * error arrays that the waiting thread reads afterwards. Once connectionUrl holds a URL, later
 * calls skip discovery and reconnect to it directly. run must obtain the discovery agent first,
 * and cancelDiscovery stops whatever inquiry or searches are still active.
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

public final class BluetoothGpsReceiver extends GpsReceiver implements DiscoveryListener {

	/**
	 * Set only in run, before super.run, so discovery and cancelling use the agent obtained there.
	 */
	private DiscoveryAgent agent;
	/**
	 * Filled by deviceDiscovered during an inquiry and cleared at the start of each inquiry.
	 */
	private Vector devices;
	/**
	 * Service records gathered by servicesDiscovered from all devices, in arrival order.
	 */
	private Vector services;
	private boolean inquiring;
	private int inquiryError;
	/**
	 * Parallel to devices by index: the transaction id of a running search, or -1 once it has
	 * finished or if it never started.
	 */
	private int[] searchHandles;
	/**
	 * Response code per device, written by serviceSearchCompleted or set to SERVICE_SEARCH_ERROR
	 * when a search cannot start.
	 */
	private int[] searchErrors;

	/**
	 * Cleared after a failed direct reconnect so that repeated failures show no messages; set
	 * again once a connection opens.
	 */
	private boolean reportProgress;

	public BluetoothGpsReceiver() {
		super();

		this.devices = new Vector();
		this.services = new Vector();
		this.reportProgress = true;
	}

	public final void discoverAndConnect() throws IOException {

		// A connectionUrl without ':' counts as not yet known, so a full discovery runs.
		if (this.connectionUrl.indexOf(':') == -1) {

			/*
			 * no URL known yet, find all devices in range
			 */

			status.showInfo(Messages.getString("TEXT_INQUIRING"));
			this.devices.removeAllElements();
			// The result is kept so cancelDiscovery knows whether an inquiry is active. The wait
			// below ends when inquiryCompleted notifies; the inquiry starts under the lock, so that
			// notify cannot come before the wait.
			synchronized (this) {
				this.inquiring = this.agent.startInquiry(DiscoveryAgent.GIAC, this);
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}

			this.inquiring = false;

			if (this.inquiryError != DiscoveryListener.INQUIRY_COMPLETED) {
				status
						.showError(Messages.format("TEXT_INQUIRY_ERROR",
								new Object[] { new Integer(this.inquiryError) }));
				return;
			}
			if (this.devices.size() == 0) {
				status.showError(Messages.getString("TEXT_NO_DEVICE_FOUND"));
				return;
			}

			/*
			 * inquiry complete, search for SPP services on the devices
			 */

			UUID[] uuidSet = new UUID[] { new UUID(0x1101L) };
			// Entries of searchErrors start at 0 and stay 0 only if no completion code ever
			// arrives for that index.
			this.searchHandles = new int[devices.size()];
			this.searchErrors = new int[devices.size()];
			services.removeAllElements();

			// The searches start under the lock, so serviceSearchCompleted runs only once every
			// handle is known and this thread waits; it waits only if a search started.
			synchronized (this) {
				boolean searching = false;

				for (int i = 0; i < devices.size(); i++) {

					RemoteDevice d = (RemoteDevice) this.devices.elementAt(i);

					try {
						this.searchHandles[i] = this.agent.searchServices(null, uuidSet, d, this);
						searching = true;
					} catch (BluetoothStateException e) {
						// Marking the handle -1 keeps serviceSearchCompleted from waiting on a
						// search that was never started.
						this.searchHandles[i] = -1;
						this.searchErrors[i] = DiscoveryListener.SERVICE_SEARCH_ERROR;
					}
				}

				if (searching) {
					try {
						this.wait();
					} catch (InterruptedException e) {
					}
				}
			}

			// Every device whose search ended with any code other than SERVICE_SEARCH_COMPLETED is
			// reported, including those whose search failed to start.
			for (int i = 0; i < devices.size(); i++) {

				if (this.searchErrors[i] == DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
					continue;
				}

				RemoteDevice d = (RemoteDevice) this.devices.elementAt(i);

				// A device out of range gives no name; its address stands for it.
				String name;
				try {
					name = d.getFriendlyName(false);
				} catch (IOException e) {
					name = d.getBluetoothAddress();
				}

				status.showError(Messages.format("TEXT_SERVICE_SEARCH_ERROR", new Object[] {
						name, new Integer(this.searchErrors[i]) }));
			}

			if (this.services.size() == 0) {
				status.showError(Messages.getString("TEXT_NO_SERVICE_FOUND"));
				return;
			}

			// Records are tried in order and the first one that opens wins; connectionUrl is
			// assigned before each attempt, so it keeps the last URL tried even if every attempt
			// fails.
			Enumeration serviceEnum = this.services.elements();

			while (serviceEnum.hasMoreElements()) {
				ServiceRecord sr = (ServiceRecord) serviceEnum.nextElement();
				this.connectionUrl = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
						false);

				try {
					this.connection = (StreamConnection) Connector
							.open(this.connectionUrl, Connector.READ);
					this.input = ((InputConnection) this.connection).openInputStream();
					this.connected = true;

					status.setConnectionURL(this.connectionUrl);

					break;
				} catch (IOException e) {
					status.showError("connect: " + e.getMessage());
				}
			}
		} else {

			/*
			 * A URL was already found, connect to it directly.
			 */

			if (this.reportProgress)
				status.showInfo(Messages.getString("TEXT_OPENING_CONNECTION"));

			try {
				this.connection = (StreamConnection) Connector
						.open(this.connectionUrl, Connector.READ);
				this.input = ((InputConnection) this.connection).openInputStream();
				this.connected = true;
				this.reportProgress = true;
			} catch (IOException e) {
				// Only the first failure in a row is shown, which keeps repeated reconnect
				// attempts from flooding the status display.
				if (this.reportProgress) {
					status.showError("connect: " + e.getMessage());
					this.reportProgress = false;
				}
			}
		}

		super.discoverAndConnect();
	}

	public final void deviceDiscovered(RemoteDevice d, DeviceClass c) {

		try {
			d.getFriendlyName(false);
		} catch (IOException e) {
		}

		// A device reported twice during one inquiry is stored only once.
		if (devices.indexOf(d) == -1) {
			devices.addElement(d);
		}
	}

	public final void inquiryCompleted(int status) {
		// The parameter shadows the status field. The code is stored before notify so the waiting
		// thread reads the final inquiry result.
		this.inquiryError = status;
		synchronized (this) {
			this.notify();
		}
	}

	public final void servicesDiscovered(int transID, ServiceRecord[] sr) {

		for (int i = 0; i < sr.length; i++) {
			this.services.addElement(sr[i]);
		}
	}

	/**
	 * Called once per finished search. It clears that device's handle and records its code, and
	 * wakes the waiting thread only when all handles are -1. Example: with handles {5, 6, -1},
	 * finishing 5 leaves {-1, 6, -1} and returns, then finishing 6 leaves all -1 and notifies. A
	 * transaction id that is not in the array changes nothing.
	 */
	public final synchronized void serviceSearchCompleted(int transID, int respCode) {
		int index = -1;

		for (int i = 0; i < this.searchHandles.length; i++) {
			if (this.searchHandles[i] == transID) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			this.searchHandles[index] = -1;
			this.searchErrors[index] = respCode;
		}

		for (int i = 0; i < this.searchHandles.length; i++) {
			if (this.searchHandles[i] != -1) {
				return;
			}
		}

		// The method already holds this monitor, so this block re-enters the same lock.
		synchronized (this) {
			this.notify();
		}
	}

	public final void run() {

		try {
			// Failing to get the local device ends the thread here without running the superclass
			// loop.
			this.agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
		} catch (BluetoothStateException e) {
			status.showError(e.toString());
			return;
		}

		super.run();
	}

	public final void cancelDiscovery() {

		// Once the worker thread has ended there is nothing to cancel.
		if (!this.thread.isAlive()) {
			return;
		}

		if (this.inquiring) {
			this.agent.cancelInquiry(this);
		}

		if (this.searchHandles != null)
			for (int i = 0; i < this.searchHandles.length; i++) {
				// Only positive handles are cancelled, so the -1 entries of finished or unstarted
				// searches are skipped.
				if (this.searchHandles[i] > 0) {
					this.agent.cancelServiceSearch(this.searchHandles[i]);
				}
			}

		super.cancelDiscovery();
	}
}
