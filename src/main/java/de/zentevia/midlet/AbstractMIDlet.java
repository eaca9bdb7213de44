package de.zentevia.midlet;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.DeviceDetector;
import unnamed.MessageSink;
import unnamed.Messages;
import unnamed.NmeaReader;
import unnamed.MapRecordCache;
import unnamed.UpdateListener;

/**
 * Base MIDlet that runs commands on its own thread, owns the GPS receiver, and closes the
 * registered tile caches on exit.
 */
public abstract class AbstractMIDlet extends MIDlet implements Runnable, CommandListener, MessageSink {

	private Object lock = new Object();

	private Command lastCommand;

	private Displayable currentDisplayable;

	private UpdateListener locationListener;

	public NmeaReader gpsReceiver;

	private Vector closables;

	public void startApp() {
		// startApp runs again when the MIDlet resumes from a pause: the thread and the Vector stay.
		if (closables == null) {
			new Thread(this).start();
			// addClosable relies on this Vector, so subclasses must call super.startApp before they
			// create any tile cache.
			closables = new Vector();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		stopGPSReceiver();
		if (closables != null) {
			for (Enumeration e = closables.elements(); e.hasMoreElements();) {
				((MapRecordCache) e.nextElement()).closeStore();
			}
		}
		DeviceDetector.getInstance().release();
	}

	/**
	 * Command dispatch thread. commandAction only records the command and returns, so the work
	 * runs here and not on the UI thread. A command recorded while the last one still runs is
	 * taken when that one ends. Every Displayable that uses this listener must implement
	 * CommandListener, or the cast throws.
	 */
	public void run() {
        while (true) {
            Command command;
            Displayable displayable;
            synchronized (lock) {
                while (lastCommand == null) {
                    try {
                        lock.wait();
                    }
                    catch (InterruptedException e) {}
                }
                command = lastCommand;
                displayable = currentDisplayable;
                lastCommand = null;
            }
            ((CommandListener) displayable).commandAction(command, displayable);
        }
	}

	public void commandAction(Command c, Displayable s) {
        synchronized (lock) {
            lastCommand = c;
            currentDisplayable = s;
            lock.notify();
        }
	}

	public void addClosable(MapRecordCache closable) {
		closables.addElement(closable);
	}

	public void setLocationListener(UpdateListener listener) {
		this.locationListener = listener;
	}

	public NmeaReader getGPSReceiver() {
		return gpsReceiver;
	}

	/**
	 * Safe to call repeatedly. After the first call gpsReceiver is null and later calls do
	 * nothing.
	 */
	public void stopGPSReceiver() {
		if (gpsReceiver != null) {
			gpsReceiver.shutdown();
			gpsReceiver = null;
		}
	}

	/**
	 * Synchronized on the MIDlet, so notifications do not overlap with each other.
	 */
	public synchronized void notifyUpdate() {
		if (locationListener != null) {
			locationListener.notifyUpdate();
		}
	}

	public void showError(String message) {
		final Displayable current = Display.getDisplay(this).getCurrent();

		Alert alert;
		// An alert that is already showing is reused. Its text is replaced; it is not set current
		// again, which would make it the screen that follows itself. Each alert names the screen
		// it covers, so that one set current just before is already current here.
		if (current instanceof Alert) {
			alert = (Alert) current;
			alert.setString(message);
			alert.setTimeout(3000);
			return;
		}

		alert = new Alert(Messages.getString("TITLE_ERROR"));
		alert.setString(message);
		alert.setTimeout(3000);
		alert.setType(AlertType.ERROR);

		Display.getDisplay(this).setCurrent(alert, current);
	}

	public void showInfo(String message) {
		final Displayable current = Display.getDisplay(this).getCurrent();

		// While any alert is showing, the info message is dropped.
		if (current instanceof Alert) {
			return;
		}

		Alert alert;
		alert = new Alert(Messages.getString("TITLE_INFO"));
		alert.setString(message);
		alert.setTimeout(2000);
		alert.setType(AlertType.INFO);

		Display.getDisplay(this).setCurrent(alert, current);
	}

	public abstract void setConnectionURL(String url);
}
