/*
 * Shows one stored map full screen. The constructor decodes the map's image bytes once, and paint
 * draws that image at the top-left with the data source and the four extent bounds printed over it
 * on white boxes. The list screen that is current at construction is remembered, so Back and
 * Delete both return to it. Delete removes the entry through that list's deleteSelected.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapViewer extends Canvas implements CommandListener
{

    private LocViewer app;

    private StoredMapsList listScreen;

    private MapImage map;

    private Command deleteCommand;

    private Image mapImage;

    public MapViewer(LocViewer app, MapImage map)
    {
        this.app = app;
        this.map = map;

        byte[] imageBytes = map.imageData;
        // Decoding here rather than in paint lets repaints reuse the image; bytes that cannot be
        // decoded throw from the constructor, outside the try.
        this.mapImage = Image.createImage(imageBytes, 0, imageBytes.length);

        // Must be built while the StoredMapsList is current, otherwise this cast throws.
        this.listScreen = (StoredMapsList) Display.getDisplay(app).getCurrent();

        setFullScreenMode(true);

        try
        {
            buildCommands();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void buildCommands() throws Exception
    {
        setCommandListener(this.app);
        addCommand(new Command(Messages.getString("LABEL_BACK"), Command.BACK, 1));
        this.deleteCommand = new Command(Messages.getString("LABEL_DELETE"), Command.SCREEN, 2);
        addCommand(this.deleteCommand);
    }

    public final void commandAction(Command c, Displayable d)
    {
        try
        {
            if (c.getCommandType() == Command.BACK)
            {
                Display.getDisplay(this.app).setCurrent(this.listScreen);
            }
            else
            if (c == this.deleteCommand)
            {
                // Deletes the list's currently selected entry, the one whose selection opened this
                // viewer.
                this.listScreen.deleteSelected();
                Display.getDisplay(this.app).setCurrent(this.listScreen);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void paint(Graphics g)
    {
        g.drawImage(this.mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        // Right-aligned values anchor one pixel in from the right edge, matching the one-pixel
        // inset on the left.
        int rightX = getWidth() -1;
        int topY = 0;
        Envelope coord = this.map.extent;
        // Three rows, each one font height: data source, then minX and minY, then maxX
        // and maxY.
        AlignedText.drawAlignedText(g, 0xffffff, 0, this.map.dataSource, 1, topY + 1, Graphics.TOP | Graphics.LEFT);
        topY += font.getHeight();
        AlignedText.drawAlignedText(g, 0xffffff, 0, CoordinateUtils.formatDecimal(coord.minX, 4), 1, topY + 1, Graphics.TOP | Graphics.LEFT);
        AlignedText.drawAlignedText(g, 0xffffff, 0, CoordinateUtils.formatDecimal(coord.minY, 4), rightX, topY + 1, Graphics.TOP | Graphics.RIGHT);
        topY += font.getHeight();
        AlignedText.drawAlignedText(g, 0xffffff, 0, CoordinateUtils.formatDecimal(coord.maxX, 4), 1, topY + 1, Graphics.TOP | Graphics.LEFT);
        AlignedText.drawAlignedText(g, 0xffffff, 0, CoordinateUtils.formatDecimal(coord.maxY, 4), rightX, topY + 1, Graphics.TOP | Graphics.RIGHT);
    }

}
