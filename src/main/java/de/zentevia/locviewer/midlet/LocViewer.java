/*
 * Application MIDlet that, on its first start, reads stored options into a shared
 * CoordinateFormat, opens a map cache and the route record store, and shows a splash screen that a
 * timer task replaces with the main menu after 5 seconds. The getters expose these objects. The
 * GPS receiver is built on demand from stored options, and each start or stop copies the receiver
 * reference into format.receiver. An options change that affects a running receiver either
 * rebuilds it or updates it in place; the cache options are then reloaded and the map screen
 * cleared.
 */
package de.zentevia.locviewer.midlet;

import de.zentevia.midlet.AbstractMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.CoordinateFormat;
import unnamed.DefaultOptions;
import unnamed.DeviceDetector;
import unnamed.MainMenu;
import unnamed.MessageSink;
import unnamed.Messages;
import unnamed.NmeaReader;
import unnamed.ScreenSwitchTask;
import unnamed.SplashScreen;
import unnamed.MapRecordCache;

public class LocViewer extends AbstractMIDlet implements Runnable, CommandListener, MessageSink {
    private DefaultOptions options;

    private MapRecordCache mapStore;

    private RecordStore routeStore;

    private MainMenu mainMenu;

    /**
     * Kept equal to format.system; setSystem changes both together.
     */
    private int system;

    private CoordinateFormat format;

    public static final String ROUTE_RECORD_STORE_NAME = "Routes";

    static {
        System.gc();
    }

    public void startApp() {
    	super.startApp();
        // After a pause everything below is still set up and stays as it is.
        if (options != null) {
            return;
        }

        // Created first because every step below reads from it; being non-null afterwards is what
        // turns a later startApp call into an early return.
        options = new DefaultOptions();

        DeviceDetector.getInstance().setLights(options.getInt(4, false));
        format = new CoordinateFormat();
        format.angleFormat = options.getInt(19, false);
        format.layout = options.getInt(20, false);
        system = options.getInt(13, false);
        format.system = system;

        try {
            mapStore = new MapRecordCache(this);
            routeStore = RecordStore.openRecordStore(ROUTE_RECORD_STORE_NAME, true);
        }
        catch (RecordStoreException e) {
            e.printStackTrace();
        }

        // Built before the splash screen because both the screen and the timer task take it as the
        // screen to show next.
        mainMenu = new MainMenu(this);

        Timer dismissTimer = new Timer();
        Display.getDisplay(this).setCurrent(
            new SplashScreen(this, null, mainMenu, dismissTimer, "/res/images/Map.png", Messages.getString("TEXT_INTRO_LOCVIEWER")));
        dismissTimer.schedule(new ScreenSwitchTask(this, null, mainMenu, dismissTimer), 5000);
    }

    public void destroyApp(boolean unconditional) {
    	super.destroyApp(unconditional);
    	
    	// Null when opening failed in startApp.
    	if (routeStore != null) {
    		try {
    			routeStore.closeRecordStore();
    		}
    		catch (RecordStoreException e) {
    			e.printStackTrace();
    		}
    		routeStore = null;
    	}
    	
    	if (options != null) {
    		options.close();
    		options = null;
    	}
    }

    public DefaultOptions getOptions() {
        return options;
    }

    public MapRecordCache getMapStore() {
        return mapStore;
    }

    public RecordStore getRouteStore() {
        return routeStore;
    }

    public CoordinateFormat getFormat() {
        return format;
    }

    public boolean isExpired() {
        return false;
    }

    public void setExpired( boolean expired ) {
    }

    public int getSystem() {
        return system;
    }

    public void setSystem( int system ) {
        this.system = system;
        format.system = system;
    }

    public void startGPSReceiver() {
        if (gpsReceiver == null) {
            // A URL stored through setConnectionURL as option 3 takes precedence over option 2
            // whenever it is non-null.
            String url = options.getString(2, false);
            String previousURL = options.getString(3, false);
            if (previousURL != null) {
                url = previousURL;
            }
            boolean metric = options.getString(9, false).equals("km/h");
            int mode = options.getInt(10, false);
            String correction = options.getString(11, false);
            gpsReceiver = NmeaReader.create(this, url, metric, mode, correction);
            format.receiver = gpsReceiver;
            gpsReceiver.start();
        }
    }

    public void stopGPSReceiver() {
        super.stopGPSReceiver();
        // The base call leaves gpsReceiver null, so this clears format.receiver as well.
        format.receiver = gpsReceiver;
    }

    public void notifyOptionsChange(boolean settingsChanged, boolean restart) {
        if (settingsChanged && gpsReceiver != null) {
            // The reference must be nulled first, because startGPSReceiver builds a receiver only
            // when none exists; the new one reads all options again, the URL included.
            if (restart) {
            	gpsReceiver.shutdown();
                gpsReceiver = null;
                startGPSReceiver();
            }
            else {
                // Without a restart, only the metric flag, the mode and the option 11 string are
                // applied to the running receiver.
                gpsReceiver.metric = options.getString(9, false).equals("km/h");
                gpsReceiver.mode = options.getInt(10, false);
                gpsReceiver.parseScaledValue(options.getString(11, false));
            }
        }
        // Null when the cache could not be created in startApp.
        if (mapStore != null) {
            mapStore.loadOptions();
        }
        mainMenu.clearMapScreen();
    }

    public void setConnectionURL(String url) {
    	options.setString(3, url);
    }
}
