/*
 * Full-screen map view: it shows one cached map image around a centre latitude and longitude at a
 * scale, with an info overlay and a cross at the GPS position coloured by receiver state. Key
 * presses are stored by keyPressed and handled on the canvas's own thread, which pans by nearly
 * one map width or height, halves or doubles the scale, or cycles the angle format; commands reach
 * commandAction through the MIDlet's dispatch thread. While GPS following is on, the canvas is the
 * MIDlet's location listener, and notifyUpdate recentres on each position and loads a new map near
 * an edge. mapLock guards the map state shared by these threads, paint and setMapData.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

public final class MapCanvas extends Canvas implements Runnable, CommandListener, UpdateListener {
    private LocViewer midlet;

    /**
     * The screen that was current when this canvas was built; Back returns to it.
     */
    private Displayable previousDisplayable;

    private Command infoOnCommand, infoOffCommand, gpsOnCommand, gpsOffCommand, coordinateSystemCommand;

    /**
     * Guards pendingKey and stopped, shared by keyPressed, stop and the key thread.
     */
    private Object keyLock = new Object();

    /** The key not yet handled, 0 when there is none. */
    private int pendingKey;

    /** Set by stop: the key thread ends. */
    private boolean stopped;

    private boolean infoVisible = true;

    /**
     * True while the canvas follows the GPS position; every change to it also swaps the GPS on and
     * off commands and sets or clears the location listener.
     */
    public boolean gpsEnabled = true;

    /**
     * Guards the map fields, centre and scale, which the key thread, paint, notifyUpdate and
     * setMapData all use.
     */
    private Object mapLock = new Object();

    /**
     * Extent of the shown image; null until a map is loaded, and set to null again by a zoom while
     * GPS is on.
     */
    private Envelope mapBounds;
    private Image mapImage;

    /**
     * Five percent of the extent in each direction, set with every new image.
     */
    private double marginX, marginY;

    // Ausschnitt:
    private double latitude;
    private double longitude;
    private double mapScale = 100.0;

    private int zoomLevel = 16;

    /**
     * True for any tile whose data source does not start with ArcWeb:, selecting the Mercator
     * projection instead of the linear one.
     */
    private boolean webMercator;

    public MapCanvas(LocViewer midlet) {
        this.midlet = midlet;
        previousDisplayable = Display.getDisplay(midlet).getCurrent();
        setFullScreenMode(true);
        try {
            createCommands();
            midlet.getMapStore().setImageSize(getWidth(), getHeight());

            synchronized (mapLock) {
                // Options 12, 14 and 15 hold the map scale and position that the Back command saves.
                mapScale = midlet.getOptions().getDouble(12, false);
                zoomLevel = MapRecordCache.zoomLevelFor(mapScale);
                latitude = midlet.getOptions().getDouble(14, false);
                longitude = midlet.getOptions().getDouble(15, false);
                loadMap();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createCommands() throws Exception {
        // Listener
        new Thread(this).start();

        // Commands go to the MIDlet, whose dispatch thread calls commandAction here, off the UI
        // thread.
        setCommandListener(midlet);
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 1));
        infoOnCommand = new Command(Messages.getString("LABEL_INFO_ON"), Command.SCREEN, 2);
        infoOffCommand = new Command(Messages.getString("LABEL_INFO_OFF"), Command.SCREEN, 2);
        gpsOnCommand = new Command(Messages.getString("LABEL_GPS_ON"), Command.SCREEN, 3);
        gpsOffCommand = new Command(Messages.getString("LABEL_GPS_OFF"), Command.SCREEN, 3);
        coordinateSystemCommand = new Command(Messages.getString("LABEL_COORDINATE_SYSTEM"), Command.SCREEN, 4);
        addCommand(infoOffCommand);
        addCommand(gpsOffCommand);
        addCommand(coordinateSystemCommand);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK) {
            // Position updates are stopped so notifyUpdate no longer reloads or repaints this
            // canvas once it is left.
            midlet.setLocationListener(null);
            midlet.getOptions().setDouble(14, latitude);
            midlet.getOptions().setDouble(15, longitude);
            Display.getDisplay(midlet).setCurrent(previousDisplayable);
        }
        else if (c == infoOnCommand) {
            removeCommand(infoOnCommand);
            infoVisible = true;
            addCommand(infoOffCommand);
            addCommand(coordinateSystemCommand);
            repaint();
        }
        else if (c == infoOffCommand) {
            removeCommand(infoOffCommand);
            // The coordinate system command leaves with the overlay and is added back by both the
            // info on and GPS on commands.
            removeCommand(coordinateSystemCommand);
            infoVisible = false;
            addCommand(infoOnCommand);
            repaint();
        }
        else if (c == gpsOnCommand) {
            // Under mapLock, like the pan in handleKey that turns GPS following off.
            synchronized (mapLock) {
                removeCommand(gpsOnCommand);
                // From now on the MIDlet's notifyUpdate calls reach this canvas.
                midlet.setLocationListener(this);
                gpsEnabled = true;
                addCommand(gpsOffCommand);
                addCommand(coordinateSystemCommand);
            }
            repaint();
        }
        else if (c == gpsOffCommand) {
            synchronized (mapLock) {
                removeCommand(gpsOffCommand);
                removeCommand(coordinateSystemCommand);
                midlet.setLocationListener(null);
                gpsEnabled = false;
                addCommand(gpsOnCommand);
            }
            repaint();
        }
        else if (c == coordinateSystemCommand) {
    		Display.getDisplay(midlet).setCurrent(new CoordinateSystemForm(midlet));
        }
    }

    public final void keyPressed(int i) {
        synchronized (keyLock) {
            // Only one key is kept: a second press before the thread takes the first replaces it,
            // and a key code of 0 would be read as no key.
            pendingKey = i;
            keyLock.notify();
        }
    }

    /**
     * A key pressed before the thread waits again is handled at once.
     */
    public final void run() {
        while (true) {
            synchronized (keyLock) {
                while (pendingKey == 0 && !stopped) {
                    try {
                        keyLock.wait();
                    }
                    catch (InterruptedException ignored) {}
                }
                // Checked after waking, so stop ends the thread even when a key is still pending.
                if (stopped) {
                    return;
                }
                // handleKey runs while keyLock is held, so keyPressed and stop wait until the key,
                // map load included, has been handled.
                handleKey(pendingKey);
                pendingKey = 0;
            }
        }
    }

    /**
     * Ends the key thread of a canvas that is no longer used.
     */
    public final void stop() {
        synchronized (keyLock) {
            stopped = true;
            keyLock.notify();
        }
    }

    private void handleKey(int i) {
        synchronized (mapLock) {
            // Without a map, every key is dropped, zoom included.
            if (mapBounds == null) {
                return;
            }

            int gameAction;
            // Keys with no game action keep their raw code, which is how KEY_STAR and KEY_NUM0
            // below are reached.
            if ((gameAction = getGameAction(i)) == 0) {
                gameAction = i;
            }
            boolean dirty = false;
            switch (gameAction) {
                case Canvas.UP: // 1
                    // A pan moves by the extent less one margin, so the new map overlaps the old
                    // by 5 percent: a height of 0.2 gives a margin of 0.01 and a move of 0.19.
                    latitude += mapBounds.maxY - mapBounds.minY - marginY;
                    dirty = true;
                    break;
                case Canvas.LEFT: // 2
                    longitude -= mapBounds.maxX - mapBounds.minX - marginX;
                    dirty = true;
                    break;
                case Canvas.RIGHT: // 5
                    longitude += mapBounds.maxX - mapBounds.minX - marginX;
                    dirty = true;
                    break;
                case Canvas.DOWN: // 6
                    latitude -= mapBounds.maxY - mapBounds.minY - marginY;
                    dirty = true;
                    break;
                case Canvas.GAME_A: // 9
                    latitude += mapBounds.maxY - mapBounds.minY - marginY;
                    longitude -= mapBounds.maxX - mapBounds.minX - marginX;
                    dirty = true;
                    break;
                case Canvas.GAME_B: // 10
                    latitude += mapBounds.maxY - mapBounds.minY - marginY;
                    longitude += mapBounds.maxX - mapBounds.minX - marginX;
                    dirty = true;
                    break;
                case Canvas.GAME_C: // 11
                    latitude -= mapBounds.maxY - mapBounds.minY - marginY;
                    longitude -= mapBounds.maxX - mapBounds.minX - marginX;
                    dirty = true;
                    break;
                case Canvas.GAME_D: // 12
                    latitude -= mapBounds.maxY - mapBounds.minY - marginY;
                    longitude += mapBounds.maxX - mapBounds.minX - marginX;
                    dirty = true;
                    break;
                case Canvas.KEY_STAR: // 42
                    // Only in system 1: angleFormat steps 1, 2, 3, 4 and back to 1, any value
                    // above 4 also becomes 1, and the choice is saved as option 19, which startApp
                    // reads back. Only a repaint follows, since the map is unchanged.
                    if ((midlet.getFormat().system == 1)) {
                        int angleFormat = midlet.getFormat().angleFormat;
                        if (angleFormat < 4) {
                            angleFormat++;
                        }
                        else {
                            angleFormat = 1;
                        }
                        midlet.getFormat().angleFormat = angleFormat;
                        midlet.getOptions().setInt(19, angleFormat);
                        repaint();
                    }
                    break;
                // Canvas.FIRE === 8
                case Canvas.FIRE:
                    // Halves the map scale, for example 100 becomes 50, as long as it stays above
                    // the cache's minimum scale.
                    if (mapScale > midlet.getMapStore().getMinScale()) {
                        mapScale /= 2.0;
                        // With GPS on, clearing mapBounds makes notifyUpdate reload around the
                        // latest position, and dirty stays false so following stays on. mapLock is
                        // reentrant, so notifyUpdate's own lock does not block here. Without a
                        // valid position the bounds stay null and keys are dropped until one
                        // arrives.
                        zoomLevel = MapRecordCache.zoomLevelFor(mapScale);
                        midlet.getOptions().setDouble(12, mapScale);
                        if (gpsEnabled) {
                            mapBounds = null;
                            notifyUpdate();
                        }
                        else {
                            dirty = true;
                        }
                    }
                    break;
                case Canvas.KEY_NUM0: // 48
                    // Doubles the scale, 100 becoming 200, while it is below the cache's maximum;
                    // the rest matches the zoom in above.
                    if (mapScale < midlet.getMapStore().getMaxScale()) {
                        mapScale *= 2.0;
                        zoomLevel = MapRecordCache.zoomLevelFor(mapScale);
                        midlet.getOptions().setDouble(12, mapScale);
                        if (gpsEnabled) {
                            mapBounds = null;
                            notifyUpdate();
                        }
                        else {
                            dirty = true;
                        }
                    }
                    break;
                default:
                    break;
            }
            if (dirty) {
                // A pan by hand ends GPS following, so the next position update does not move the
                // map back.
                if (gpsEnabled) {
                    removeCommand(gpsOffCommand);
                    midlet.setLocationListener(null);
                    addCommand(gpsOnCommand);
                    gpsEnabled = false;
                }
                loadMap();
                repaint();
            }
        }
    }

    public final void paint(Graphics graphics) {
        synchronized (mapLock) {
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(0, 0, getWidth(), getHeight());

            if (mapImage != null) {
                graphics.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);

            NmeaReader receiver = midlet.getGPSReceiver();
            String lat = receiver.latitude;
            String lng = receiver.longitude;

            if (infoVisible && gpsEnabled) {
                int line = 0;
                int x = 1;
                int y = 1;

                int maxX = getWidth() - 1;
                // fillLines fills up to six strings, drawn as three rows with one text at the left
                // and one at the right; the sixth is drawn only when non-null.
                final String[] strings = midlet.getFormat().fillLines(new String[6]);

                AlignedText.drawAlignedText(graphics, 0xFFFFFF, 0, strings[line++], x, y, Graphics.TOP | Graphics.LEFT);
                AlignedText.drawAlignedText(graphics, 0xFFFFFF, 0, strings[line++], maxX, y, Graphics.TOP | Graphics.RIGHT);
                y += font.getHeight();

                AlignedText.drawAlignedText(graphics, 0xFFFFFF, 0, strings[line++], x, y, Graphics.TOP | Graphics.LEFT);
                AlignedText.drawAlignedText(graphics, 0xFFFFFF, 0, strings[line++], maxX, y, Graphics.TOP | Graphics.RIGHT);
                y += font.getHeight();

                AlignedText.drawAlignedText(graphics, 0xFFFFFF, 0, strings[line++], x, y, Graphics.TOP | Graphics.LEFT);
                if (strings[line] != null) {
                    AlignedText.drawAlignedText(graphics, 0xFFFFFF, 0, strings[line++], maxX, y, Graphics.TOP | Graphics.RIGHT);
                }
            }

            if (mapImage != null) {
                if (mapBounds != null) {
                    int color;
                    // Blue while no data has arrived, red with data but hasFix false, green
                    // otherwise.
                    if (!receiver.dataReceived) {
                        color = 0x0000FF;
                    }
                    else if (!receiver.hasFix()) {
                        color = 0xFF0000;
                    }
                    else {
                        color = 0x00FF00;
                    }
                    graphics.setColor(color);
                    // The cross appears only while following with both coordinates valid, placed
                    // through the projection of the current map.
                    if (gpsEnabled && CoordinateUtils.isValidCoordinate(lat) && CoordinateUtils.isValidCoordinate(lng)) {
                        int x = toScreenX(CoordinateUtils.parseCoordinate(lng));
                        int y = toScreenY(CoordinateUtils.parseCoordinate(lat));
                        // Eight lines draw a cross with double arms one pixel either side of the
                        // centre, each reaching 5 pixels out, leaving the centre pixel and its
                        // four neighbours empty.
                        graphics.drawLine(x - 5, y - 1, x - 1, y - 1);
                        graphics.drawLine(x + 1, y - 1, x + 5, y - 1);
                        graphics.drawLine(x - 5, y + 1, x - 1, y + 1);
                        graphics.drawLine(x + 1, y + 1, x + 5, y + 1);
                        graphics.drawLine(x - 1, y - 5, x - 1, y - 1);
                        graphics.drawLine(x - 1, y + 1, x - 1, y + 5);
                        graphics.drawLine(x + 1, y - 5, x + 1, y - 1);
                        graphics.drawLine(x + 1, y + 1, x + 1, y + 5);
                    }
                }
            }
        }
    }

    public final void notifyUpdate() {
        NmeaReader receiver = midlet.getGPSReceiver();
        String lat = receiver.latitude;
        String lng = receiver.longitude;
        if (!CoordinateUtils.isValidCoordinate(lat) || !CoordinateUtils.isValidCoordinate(lng)) {
            // schlechter Empfang oder noch keine Position:
            return;
        }
        synchronized (mapLock) {
            // The position becomes the new centre, so latitude and longitude track the receiver
            // while following.
            latitude = CoordinateUtils.parseCoordinate(lat);
            longitude = CoordinateUtils.parseCoordinate(lng);

            // A new map is needed when none exists or the position lies within one margin of any
            // edge; otherwise only a repaint follows.
            if (mapBounds == null || (longitude < mapBounds.minX + marginX) || (longitude > mapBounds.maxX - marginX) || (latitude < mapBounds.minY + marginY) || (latitude > mapBounds.maxY - marginY)) {
                if (mapBounds != null) {
                    if (longitude < mapBounds.minX + marginX) {
                        // The requested centre moves past the position, in the direction it left,
                        // by half the width less one margin: for width 1.0 and margin 0.05 it
                        // moves 0.45 further west.
                        longitude -= (mapBounds.maxX - mapBounds.minX) / 2.0 - marginX;
                    }
                    else if (longitude > mapBounds.maxX - marginX) {
                        longitude += (mapBounds.maxX - mapBounds.minX) / 2.0 - marginX;
                    }
                    if (latitude < mapBounds.minY + marginY) {
                        latitude -= (mapBounds.maxY - mapBounds.minY) / 2.0 - marginY;
                    }
                    else if (latitude > mapBounds.maxY - marginY) {
                        latitude += (mapBounds.maxY - mapBounds.minY) / 2.0 - marginY;
                    }
                }
                loadMap();
            }
            repaint();
        }
    }

    /**
     * Passes the canvas size to the cache for later loads; the current image is not reloaded.
     */
    public final void sizeChanged(int w, int h) {
        midlet.getMapStore().setImageSize(getWidth(), getHeight());
    }

    private int toScreenX(double longitude) {
        if (webMercator) {
            return MercatorProjection.tileDeltaX(longitude, mapBounds.minX, zoomLevel);
        }
        else {
            // Linear mapping from the extent to pixels: width 240, minX 13.0, maxX 13.2 and
            // longitude 13.1 give 120.
            return (int) (getWidth() * (longitude - mapBounds.minX) / (mapBounds.maxX - mapBounds.minX));
        }
    }

    private int toScreenY(double latitude) {
        if (webMercator) {
            return MercatorProjection.tileDeltaY(latitude, mapBounds.maxY, zoomLevel);
        }
        else {
            // Flipped so that maxY is at the top: height 320, maxY 52.6, minY 52.4 and latitude
            // 52.55 give 80.
            return (int) (getHeight() * (mapBounds.maxY - latitude) / (mapBounds.maxY - mapBounds.minY));
        }
    }

    /**
     * Called only with mapLock held; when the cache returns no map, the current image, bounds and
     * margins stay as they are, and any exception is shown as an error.
     */
    private void loadMap() {
        try {
            MapRecordCache tileStore = midlet.getMapStore();
            MapImage tile = tileStore.findCachedMap(this, latitude, longitude, mapScale);
            if (tile != null) {
                webMercator = !tile.dataSource.startsWith("ArcWeb:");
                mapBounds = tile.extent;
                byte[] imageData = tile.imageData;
                mapImage = Image.createImage(imageData, 0, imageData.length);
                // An extent 0.2 wide gives marginX 0.01.
                marginX = (mapBounds.maxX - mapBounds.minX) * 0.05;
                marginY = (mapBounds.maxY - mapBounds.minY) * 0.05;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            midlet.showError(exception.toString());
        }
    }

    /**
     * Installs a tile the same way as loadMap, but takes mapLock itself and repaints afterwards.
     */
    public final void setMapData( MapImage tile) throws IOException, RecordStoreException {
        synchronized (mapLock) {
            webMercator = !tile.dataSource.startsWith("ArcWeb:");
            mapBounds = tile.extent;
            byte[] imageData = tile.imageData;
            mapImage = Image.createImage(imageData, 0, imageData.length);
            marginX = (mapBounds.maxX - mapBounds.minX) * 0.05;
            marginY = (mapBounds.maxY - mapBounds.minY) * 0.05;
        }
        repaint();
    }
}
