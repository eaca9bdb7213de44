package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Switches to a specific screen when task is run.
 */
public final class ScreenSwitchTask extends TimerTask {

	private MIDlet midlet;
	private Alert alert;
	private Displayable nextScreen;
	private Timer timer;

	/**
	 * @param alert Alert to be shown before the next screen. Can be set to null.
	 */
	public ScreenSwitchTask(MIDlet midlet, Alert alert, Displayable nextScreen,
	                        Timer timer) {
		this.midlet = midlet;
		this.alert = alert;
		this.nextScreen = nextScreen;
		this.timer = timer;
	}

	/**
	 * With an alert, nextScreen appears only after the alert is dismissed or times out.
	 */
	public final void run() {
		Display display = Display.getDisplay(midlet);
		if (alert != null) {
			display.setCurrent(alert, nextScreen);
		} else {
			display.setCurrent(nextScreen);
		}

		// Cancels the whole timer, so this task runs once and any other tasks on the same timer
		// are dropped too.
		timer.cancel();
	}
}
