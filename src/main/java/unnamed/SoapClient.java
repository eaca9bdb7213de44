package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Posts SOAP envelopes to one service URL over the MIDP HttpConnection.
 */
public final class SoapClient {

    private String url;

    public SoapClient(String url) {
        this.url = url;
    }

    /**
     * Sends the envelope's body and reads the response into the envelope.
     *
     * @param action the SOAPAction header, or null for none
     * @throws SoapFault if the service answers with a fault
     */
    public final void send(String action, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(request, "UTF-8");
        envelope.writeTo(writer);
        writer.flush();
        byte[] data = request.toByteArray();

        HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
        InputStream in = null;
        try {
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", action == null ? "\"\"" : action);
            OutputStream out = connection.openOutputStream();
            out.write(data);
            out.close();
            in = connection.openInputStream();
            XmlPullParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            envelope.read(parser);
        } finally {
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }
}
