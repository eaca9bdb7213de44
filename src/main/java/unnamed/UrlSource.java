/*
 * Opens a read-only stream connection to the configured URL and sets dataReceived on success. An
 * IOException is passed to the listener as an error message instead of being thrown.
 * NmeaReader.openConnection runs afterwards whether or not the open succeeded.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

public final class UrlSource extends NmeaReader
{

    public final void openConnection() throws IOException
    {
        this.listener.setConnectionURL(this.url);
        try
        {
            // Open an input stream with the specified url.
            this.connection = (StreamConnection) Connector.open(this.url, Connector.READ);
            this.inputStream = ((InputConnection) this.connection).openInputStream();
            this.dataReceived = true;
        }
        catch (IOException e)
        {
            this.listener.showError(e.getMessage());
        }
        super.openConnection();
    }

}
