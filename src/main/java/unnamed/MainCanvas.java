package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener, UpdateListener {

    private LocViewer midlet;
    /**
     * The screen current at construction, restored by Back.
     */
    private Displayable previous;
    private Command systemCommand;

    public MainCanvas(LocViewer app) {
        midlet = app;
        previous = Display.getDisplay(midlet).getCurrent();
        setFullScreenMode(true);
        try {
            buildCommands();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void buildCommands() throws Exception {
        // Commands go to the midlet rather than to this canvas.
        setCommandListener(midlet);
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 1));
        systemCommand = new Command(Messages.getString("LABEL_COORDINATE_SYSTEM"), Command.SCREEN, 2);
        addCommand(systemCommand);
    }

    public void commandAction(Command command, Displayable d) {
        if (command.getCommandType() == Command.BACK) {
            midlet.setLocationListener(null);
            Display.getDisplay(midlet).setCurrent(previous);
        } else if (command == systemCommand) {
            Display.getDisplay(midlet).setCurrent(new CoordinateSystemForm(midlet));
        }
    }

    public void keyPressed(int i) {
        if (i == Canvas.KEY_STAR) {
            // angle format only applies to geographic coordinates; option 19 stores it
            if (midlet.getFormat().system == 1) {
                int angleFormat;
                // Cycles 1, 2, 3, 4, then back to 1.
                if ((angleFormat = midlet.getFormat().angleFormat) < 4) {
                    angleFormat++;
                } else {
                    angleFormat = 1;
                }
                midlet.getFormat().angleFormat = angleFormat;
                midlet.getOptions().setInt(19, angleFormat);
            }
        } else if (i == Canvas.KEY_POUND) {
            // option 20 stores the layout
            int layout;
            // Cycles 1, 2, 3, then back to 1.
            if ((layout = midlet.getFormat().layout) < 3) {
                layout++;
            } else {
                layout = 1;
            }
            midlet.getFormat().layout = layout;
            midlet.getOptions().setInt(20, layout);
        }
        repaint();
    }

    public void paint(Graphics g) {
        final Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        final int w = getWidth();
        final int h = getHeight();
        // Each shaded band is a sixth of the height. Example: at h 320 with a 30-pixel large font,
        // m is 53, y2 is 30 + (320 - 106 - 90) / 8 = 45 and y is 175, so the three large lines end
        // at 130, 175 and 220.
        final int m = h / 6;
        final int y1 = (m - normalFont.getHeight()) / 2;
        final int y3 = getHeight() - y1;
        final int h2 = largeFont.getHeight();
        final int y2 = h2 + (h - 2 * m - 3 * h2) / 8;
        final NmeaReader locationReceiver = midlet.getGPSReceiver();

        boolean fix = false;
        try {
            // A null or non-numeric fixQuality throws NumberFormatException and counts as no fix.
            fix = (Integer.parseInt(locationReceiver.fixQuality) > 0);
        } catch (NumberFormatException ex) {

        }

        int normalBG;
        int normalFG;
        int largeBG;
        int largeFG;
        // Text is black with data and a fix, blue with no data, and red with data but no fix. The
        // shaded bands use the same colour as the text, except in the first case, where they show
        // light text on grey.
        if ((locationReceiver.dataReceived) && (fix)) {
            normalBG = 0xf8fcf8;
            normalFG = 0x000000;
            largeBG = 0x989898;
            largeFG = normalBG;
        } else if (!locationReceiver.dataReceived) {
            normalBG = 0xf8fcf8;
            normalFG = 0x0000f8;
            largeBG = 0x989898;
            largeFG = normalFG;
        } else {
            normalBG = 0xf8fcf8;
            normalFG = 0xf80000;
            largeBG = 0x989898;
            largeFG = normalFG;
        }

        final String[] lines = midlet.getFormat().fillLines(new String[8]);

        g.setColor(largeBG);
        g.fillRect(0, 0, w, m);
        g.setColor(largeFG);
        g.setFont(normalFont);
        g.drawString(lines[0], 1, y1, Graphics.TOP | Graphics.LEFT);
        g.drawString(lines[2], w - 1 - 1, y1, Graphics.TOP | Graphics.RIGHT);
        final int w2 = w / 2;
        g.drawString(lines[1], w2, y1, Graphics.TOP | Graphics.HCENTER);

        g.setColor(normalBG);
        g.fillRect(0, m, w, h - 2 * m);
        g.setColor(normalFG);
        final int y = h / 2 + h2 / 2;
        g.setFont(largeFont);
        g.drawString(lines[3], w2, y - y2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(lines[4], w2, y, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(lines[5], w2, y + y2, Graphics.HCENTER | Graphics.BOTTOM);

        g.setColor(largeBG);
        g.fillRect(0, h - m, w, m);
        g.setColor(largeFG);
        g.setFont(normalFont);
        g.drawString(lines[6], 1, y3, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(lines[7], w - 1 - 1, y3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * serviceRepaints makes the paint finish before this returns; a hidden canvas skips the work.
     */
    public synchronized void notifyUpdate() {
        if (isShown()) {
            repaint();
            serviceRepaints();
        }
    }
}
