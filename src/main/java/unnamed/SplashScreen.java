/*
 * Shows a full-screen splash with a centered logo, the MIDlet name and version at the top, and a
 * footer line at the bottom. The Start command cancels the timer passed in by the caller and moves
 * to the return screen. When an alert was given, that alert is shown first.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends Canvas implements CommandListener
{

    private MIDlet midlet;

    private Alert alert;

    private Displayable returnDisplayable;

    private Timer timer;

    private Image logo;

    private String logoPath;

    private String footerText;

    public SplashScreen(MIDlet midlet, Alert alert, Displayable returnDisplayable, Timer timer, String logoPath, String footerText)
    {
        this.midlet = midlet;
        this.alert = alert;
        this.returnDisplayable = returnDisplayable;
        this.timer = timer;
        this.logoPath = logoPath;
        this.footerText = footerText;

        setFullScreenMode(true);

        try
        {
            loadImage();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void loadImage() throws Exception
    {
        // Loads the logo from a resource path. If loading throws, the constructor prints the error
        // and the Start command below is never added.
        logo = Image.createImage(logoPath);
        setCommandListener(this);
        addCommand(new Command(Messages.getString("LABEL_START"), Command.OK, 1));
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
            timer.cancel();
            Display display = Display.getDisplay(midlet);
            if (alert != null)
            {
                // With an alert, the display shows it first and moves to returnDisplayable once
                // the alert is dismissed.
                display.setCurrent(alert, returnDisplayable);
            }
            else
            {
                display.setCurrent(returnDisplayable);
            }
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.drawImage(logo, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

        g.setColor(0, 0, 255);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        String name = midlet.getAppProperty("MIDlet-Name");
        String version = midlet.getAppProperty("MIDlet-Version");

        // Name and version come from the application descriptor properties; a missing one prints
        // as "null" in the concatenation.
        g.drawString(name + " " + version, getWidth() / 2, 12, Graphics.HCENTER | Graphics.TOP);

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString(footerText, getWidth() / 2, getHeight() - 10, Graphics.HCENTER | Graphics.BOTTOM);
    }

}
