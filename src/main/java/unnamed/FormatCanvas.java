/*
 * Full-screen status display of eight text lines produced by the midlet's format object: three in
 * a top band, three large lines in the middle and two in a bottom band. Colours follow the
 * receiver state: theme colours when connected with satellites, blue text when disconnected and
 * red text when connected without satellites. '*' steps through the style (only in mode 1) and '#'
 * steps through the layout, and each new value is saved to the options. notifyUpdate repaints
 * while the canvas is visible, and Back clears the location listener and returns to the screen
 * shown before this canvas.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;
import de.zentevia.midlet.AbstractMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FormatCanvas extends Canvas implements CommandListener, UpdateListener {

	private LocViewer midlet;
	private Displayable previous;

	private Command coordinateCommand;

	public FormatCanvas(LocViewer midlet) {
		this.midlet = midlet;
		// The screen current at construction time is what Back returns to.
		this.previous = Display.getDisplay(this.midlet).getCurrent();

		this.setFullScreenMode(true);

		try {
			buildCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildCommands() throws Exception {

		this.setCommandListener(this.midlet);

		this.addCommand(new Command(Messages.getString("LABEL_BACK"),
				Command.BACK, 1));

		this.coordinateCommand = new Command(Messages
				.getString("LABEL_COORDINATE_SYSTEM"),
				Command.SCREEN, 2);
		this.addCommand(this.coordinateCommand);
	}

	public final void commandAction(Command c, Displayable d) {

		if (c.getCommandType() == Command.BACK) {
			((AbstractMIDlet) this.midlet).setLocationListener(null);
			Display.getDisplay(this.midlet).setCurrent(this.previous);
		} else if (c == this.coordinateCommand) {
			Display.getDisplay(this.midlet).setCurrent(new CoordinateSystemForm(this.midlet));
		}
	}

	public final void keyPressed(int key) {

		if (key == '*') {

			// the style only cycles in coordinate system 1
			if (this.midlet.getFormat().mode == 1) {

				int geoStyle;

				// Style cycles 1..4: any value below 4 is incremented, so 2 becomes 3, and 4 or
				// more wraps to 1.
				if ((geoStyle = this.midlet.getFormat().style) < 4) {
					geoStyle++;
				} else {
					geoStyle = 1;
				}

				this.midlet.getFormat().style = geoStyle;
				// The new style is saved to the options each time so it persists.
				this.midlet.getOptions().setInt(21, geoStyle);
			}

		} else if (key == '#') {

			int viewMode;

			// Layout cycles 1..3 in the same way: 3 or more wraps to 1.
			if ((viewMode = this.midlet.getFormat().layout) < 3) {
				viewMode++;
			} else {
				viewMode = 1;
			}

			this.midlet.getFormat().layout = viewMode;
			this.midlet.getOptions().setInt(22, viewMode);
		}
	}

	public final void paint(Graphics g) {

		Font s = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font m = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

		int w = this.getWidth();
		int h = this.getHeight();
		// The bands take a sixth of the height each, and cb centres the small font in a band.
		// Example with h=300, small font 16 and large font 24: ch=50, cb=17, mg=(300-100-72)/8=16,
		// mb=40, so the middle lines end at 122, 162 and 202.
		int ch = h / 6;
		int cb = (ch - s.getHeight()) / 2;
		int mh = m.getHeight();
		int mg = (h - 2 * ch - 3 * mh) / 8;
		int mb = mh + mg;

		GpsReceiver rcv = ((AbstractMIDlet) this.midlet).getGPSReceiver();
		int satellites = 0;

		try {
			// A count that cannot be parsed stays 0 and is treated as no satellites.
			satellites = Integer.parseInt(rcv.satelliteCount);
		} catch (NumberFormatException bfe) {
		}

		int bg, fg, ac, acf;

		// If the connection is OK and any satellites are visible
		if (rcv.connected && satellites > 0) {

			Display d = Display.getDisplay(this.midlet);

			bg = d.getColor(Display.COLOR_BACKGROUND);
			fg = d.getColor(Display.COLOR_FOREGROUND);
			ac = d.getColor(Display.COLOR_HIGHLIGHTED_BACKGROUND);
			acf = d.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND);
		} else if (!rcv.connected) {
			bg = 0xf8fcf8;
			fg = 0x0000f8;
			ac = 0x000000;
			acf = 0x0000f8;
		} else {
			bg = 0xf8fcf8;
			fg = 0xf80000;
			ac = 0x000000;
			acf = 0xf80000;
		}

		// Indexes 0 to 2 go to the top band, 3 to 5 to the middle and 6 and 7 to the bottom band.
		String[] values = this.midlet.getFormat().formatLines(new String[8]);

		int sy = cb;

		g.setColor(ac);
		g.fillRect(0, 0, w, ch);
		g.setColor(acf);
		g.setFont(s);
		g.drawString(values[0], 1, sy, Graphics.TOP | Graphics.LEFT);
		g.drawString(values[2], w - 1 - 1, sy, Graphics.TOP | Graphics.RIGHT);
		g.drawString(values[1], w / 2, sy, Graphics.TOP | Graphics.HCENTER);

		g.setColor(bg);
		g.fillRect(0, ch, w, h - 2 * ch);
		g.setColor(fg);
		// The centre line's bottom sits half a large-font height below mid-screen; the other two
		// lines are placed one step mb above and below it.
		sy = h / 2 + mh / 2;
		g.setFont(m);
		g.drawString(values[3], w / 2, sy - mb, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(values[4], w / 2, sy, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(values[5], w / 2, sy + mb, Graphics.BOTTOM | Graphics.HCENTER);

		g.setColor(ac);
		g.fillRect(0, h - ch, w, ch);
		g.setColor(acf);
		g.setFont(s);
		// Bottom-band text is anchored by its bottom edge, cb above the bottom of the screen.
		sy = this.getHeight() - cb;
		g.drawString(values[6], 1, sy, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(values[7], w - 1 - 1, sy, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public final synchronized void notifyUpdate() {

		if (this.isShown()) {
			this.repaint();
			// serviceRepaints makes the paint finish before this method returns; nothing is
			// painted while the canvas is hidden.
			this.serviceRepaints();
		}
	}
}
