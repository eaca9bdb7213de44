/*
 * Starts LocViewer in the emulator and walks from the splash screen through the main menu's About,
 * Options and Exit commands. It then tests the message loader through reflection on its private
 * static table and load method.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.Test;

import de.zentevia.locviewer.midlet.LocViewer;

public class StartTest {

    @Test
    public void splashLeadsToTheMainMenuWhoseCommandsOpenAboutOptionsAndExit() throws Exception {
        LocViewer app = Phone.start();
        Phone.waitFor(SplashScreen.class, 2000);
        // The options have been read in the code's layout: coordinate system 1, zoom 100.
        assertEquals(1, app.getSystem());
        assertEquals(100.0, app.getOptions().getDouble(12, false), 0);

        MainMenu menu = Phone.waitFor(MainMenu.class, 7000);
        assertEquals(2, menu.size());

        Phone.press(menu, Command.SCREEN, 3);
        Phone.waitFor(Alert.class, 2000);
        // The About alert is dismissed by showing the menu again.
        Phone.display().setCurrent(menu);
        Phone.waitFor(MainMenu.class, 2000);

        Phone.press(menu, Command.SCREEN, 2);
        OptionsForm options = Phone.waitFor(OptionsForm.class, 2000);
        Phone.press(options, Command.BACK, 2);
        assertSame(menu, Phone.waitFor(MainMenu.class, 2000));

        // Exit may finish later, so getOptions is polled for up to 2 seconds until it is null.
        Phone.press(menu, Command.EXIT, 4);
        long end = System.currentTimeMillis() + 2000;
        while (app.getOptions() != null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("Exit closes the options", app.getOptions() == null);
    }

    @Test
    public void messagesWithCrLfLineEndsJoinAContinuedLine() throws Exception {
        Field messages = Messages.class.getDeclaredField("messages");
        messages.setAccessible(true);
        Method load = Messages.class.getDeclaredMethod("loadProperties", InputStream.class);
        load.setAccessible(true);
        // A fresh empty table replaces the static one for the load, and finally resets it to null
        // afterwards.
        messages.set(null, new Hashtable<Object, Object>());
        try {
            // The backslash before CRLF continues line A, and the next line's leading blanks are
            // dropped, giving "one two".
            load.invoke(null, new ByteArrayInputStream("A = one \\\r\n    two\r\nB = three\r\n".getBytes("ISO-8859-1")));
            assertEquals("one two", Messages.getString("A"));
            assertEquals("three", Messages.getString("B"));
            // "two" never becomes a key of its own, and a missing key gives ???.
            assertEquals("???", Messages.getString("two"));
        } finally {
            messages.set(null, null);
        }
    }
}
