/*
 * Draws a string over a filled background box, working out the box's top-left corner from the same
 * anchor flags that Graphics.drawString uses, so the box lines up with the text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AlignedText
{

    public static void drawAlignedText(Graphics g, int bgColor, int fgColor, String text, int x, int y, int alignment)
    {
        Font font = g.getFont();
        int textWidth = font.stringWidth(text);
        int labelX = x;
        if ((alignment & Graphics.RIGHT) != 0)
        {
            labelX = x - textWidth;
        }
        else if ((alignment & Graphics.HCENTER) != 0)
        {
            labelX = x - (textWidth / 2);
        }
        int textHeight = font.getHeight();
        int labelY = y;
        if ((alignment & Graphics.BOTTOM) != 0)
        {
            labelY = y - textHeight;
        }
        else if ((alignment & Graphics.BASELINE) != 0)
        {
            // BASELINE anchors y on the text baseline, so the box top sits the baseline offset
            // above y; for example, baseline offset 12 at y 50 gives a box top of 38.
            labelY = y - font.getBaselinePosition();
        }
        else if ((alignment & Graphics.VCENTER) != 0)
        {
            labelY = y - (textHeight / 2);
        }
        g.setColor(bgColor);
        g.fillRect(labelX, labelY, textWidth, textHeight);
        g.setColor(fgColor);
        g.drawString(text, x, y, alignment);
    }

}
