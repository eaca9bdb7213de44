/*
 * Splash screen that fills the display in white, draws a logo loaded from imagePath at the centre,
 * shows the application name and version at the top and the caller's text at the bottom. Its OK
 * command cancels the given timer and switches to the next screen, showing the optional alert
 * first if one was given.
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

public final class SplashCanvas extends Canvas implements CommandListener {

	private MIDlet midlet;
	private Alert alert;
	private Displayable next;
	private Timer timer;

	private Image logo;
	private String imagePath;
	private String text;

	public SplashCanvas(MIDlet midlet, Alert alert, Displayable next, Timer timer,
			String imagePath, String text) {

		this.midlet = midlet;
		this.alert = alert;
		this.next = next;
		this.timer = timer;
		this.imagePath = imagePath;
		this.text = text;

		this.setFullScreenMode(true);

		try {
			// Errors from loading the image or adding commands are only printed, and the canvas is
			// still created.
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void buildUi() throws Exception {

		this.logo = Image.createImage(this.imagePath);

		this.setCommandListener(this);
		this.addCommand(new Command(Messages.getString("LABEL_START"), Command.OK, 1));
	}

	public final void commandAction(Command c, Displayable d) {

		if (c.getCommandType() == Command.OK) {

			/* stop the timer before leaving the splash screen */

			this.timer.cancel();
			Display display = Display.getDisplay(this.midlet);

			if (this.alert != null) {
				// The alert is shown first, and the display moves on to next once the alert is
				// dismissed.
				display.setCurrent(this.alert, this.next);
			} else {
				display.setCurrent(this.next);
			}
		}
	}

	public final void paint(Graphics g) {

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.drawImage(this.logo, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER
				| Graphics.HCENTER);

		g.setColor(0x0000FF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// Name and version come from the application descriptor attributes and are drawn 12 pixels
		// below the top edge, horizontally centred.
		g.drawString(this.midlet.getAppProperty("MIDlet-Name") + " "
				+ this.midlet.getAppProperty("MIDlet-Version"), this.getWidth() / 2, 12,
				Graphics.TOP | Graphics.HCENTER);

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// The caller's text is anchored by its bottom edge, 10 pixels above the bottom of the
		// screen.
		g.drawString(this.text, this.getWidth() / 2, this.getHeight() - 10, Graphics.BOTTOM
				| Graphics.HCENTER);
	}
}
