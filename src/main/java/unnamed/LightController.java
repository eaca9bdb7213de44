package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

public final class LightController extends DeviceDetector {
	public Timer backlightTimer, lightTimer;
	public TimerTask lightTask;

	public final void release() {
		if (backlightTimer != null) {
			backlightTimer.cancel();
		}
		if (lightTimer != null) {
			lightTimer.cancel();
		}
	}

	/** The level that the timer reapplies: the one given last. */
	private int lightLevel;

	/**
	 * Sets the lights right away, then reapplies them every 15 s. The timer is created only on the
	 * first call; later calls change the level it reapplies.
	 */
	public final void setLights(final int level) throws IllegalArgumentException {
		DeviceControl.setLights(0, level);
		lightLevel = level;
		if (lightTimer == null) {
			lightTimer = new Timer();
			lightTask = new TimerTask() {
				public final void run() {
					DeviceControl.setLights(0, lightLevel);
				}
			};
			lightTimer.schedule(lightTask, 15000, 15000);
		}
	}
}
