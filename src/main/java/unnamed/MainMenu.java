/*
 * Main list screen offering the map view and the GPS data view, plus commands for stored maps,
 * options, about and exit. Choosing an element first checks that the viewer has not expired and
 * starts the GPS receiver. It then shows a canvas that is built on first use and kept, and
 * registers that canvas as location listener. The map canvas is registered only when its
 * gpsEnabled flag is set. createCommands makes the viewer the command listener, not this list.
 * clearMapScreen stops and drops the cached map canvas, so the next map selection builds a new
 * one.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class MainMenu
extends javax.microedition.lcdui.List
implements CommandListener {

	private LocViewer viewer;
	private Command mapsCommand;
	private Command optionsCommand;
	private Command aboutCommand;
	private MapCanvas mapScreen;
	private MainCanvas gpsScreen;

	public MainMenu(LocViewer viewer) {
		super(Messages.getString("TITLE_MENU"), javax.microedition.lcdui.List.IMPLICIT,
			new String[] {
				Messages.getString("ELEMENT_MAP"),
				Messages.getString("ELEMENT_GPS_DATA")
			}, null);

		this.viewer = viewer;

		try {
			// Any exception here is only printed, so the list can be left with only some of its
			// commands added.
			createCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createCommands() throws Exception {
		this.setCommandListener(viewer);

		this.mapsCommand =
			new Command(Messages.getString("LABEL_MAPS"), Command.SCREEN, 1);
		this.addCommand(mapsCommand);
		this.optionsCommand =
			new Command(Messages.getString("LABEL_OPTIONS"), Command.SCREEN, 2);
		this.addCommand(optionsCommand);
		this.aboutCommand =
			new Command(Messages.getString("LABEL_ABOUT"), Command.SCREEN, 3);
		this.addCommand(aboutCommand);

		// The exit command is kept in no field; commandAction recognises it by its EXIT type
		// instead.
		Command exitCommand =
			new Command(Messages.getString("LABEL_EXIT"), Command.EXIT, 4);
		this.addCommand(exitCommand);
	}

	public final void commandAction(Command cmd, Displayable d) {
		Alert alert;
		try {
	        // SELECT_COMMAND is what an implicit list sends when an element is chosen.
	        if (cmd == SELECT_COMMAND) {
		        if (viewer.isExpired()) {
					alert = new Alert(Messages.getString("TITLE_ERROR"));
					alert.setString(Messages.getString("TEXT_EXPIRED"));
					alert.setTimeout(Alert.FOREVER);
					alert.setType(AlertType.ERROR);
					Display.getDisplay(viewer).setCurrent(alert);
		        } else {
			        // The receiver is started on every selection, before either screen is shown.
			        viewer.startGPSReceiver();

			        // Indices follow the constructor's element order: 0 is the map and 1 is GPS
			        // data. Any other index shows nothing.
			        switch (getSelectedIndex()) {
	                    case 0:
		                if (mapScreen == null) {
			                mapScreen = new MapCanvas(viewer);
		                }
		                Display.getDisplay(viewer).setCurrent(mapScreen);
		                if (mapScreen.gpsEnabled) {
		                	viewer.setLocationListener(mapScreen);
		                }
						break;
		                case 1:
	                    if (gpsScreen == null) {
		                    gpsScreen = new MainCanvas(viewer);
	                    }
                        Display.getDisplay(viewer).setCurrent(gpsScreen);
		                viewer.setLocationListener(gpsScreen);
						break;
			        }
		        }
	        } else if (cmd == mapsCommand) {
                // Unlike the canvases, a new list or form is built each time the command is used.
                Display.getDisplay(viewer).setCurrent(new StoredMapsList(viewer));
	        } else if (cmd == optionsCommand) {
                Display.getDisplay(viewer).setCurrent(new OptionsForm(viewer));
	        } else if (cmd == aboutCommand) {
				alert = new Alert(Messages.getString("TITLE_ABOUT"));
				// The MIDlet-Version application property is passed in as the single format
				// argument.
				alert.setString(Messages.format("TEXT_ABOUT_LOCVIEWER",
					new Object[] {
						viewer.getAppProperty("MIDlet-Version")
					}));
				alert.setTimeout(Alert.FOREVER);
                Display.getDisplay(viewer).setCurrent(alert);
	        } else if (cmd.getCommandType() == Command.EXIT) {
	        	viewer.destroyApp(true);
	        	viewer.notifyDestroyed();
	        }
        } catch (Throwable e) {
	        // Every failure, including errors, is only printed, so the current screen stays as it
	        // was.
	        e.printStackTrace();
        }
    }

	/**
	 * Ends the key thread of the map canvas; the next map selection then builds a fresh one.
	 */
	public final void clearMapScreen() {
		if (mapScreen != null) {
			mapScreen.stop();
		}
		mapScreen = null;
	}
}
