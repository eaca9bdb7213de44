/*
 * Holds a rectangle's minimum and maximum X and Y coordinates as doubles and writes them to XML as
 * a namespaced element. setHandler must run before writeObject, because it stores the handler that
 * writeObject uses to emit the properties. It also registers the Envelope type together with the
 * Double codec.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class Envelope implements XmlObjectCodec {
    public double maxX;
    public double maxY;
    public double minX;
    public double minY;

    /**
     * This stays null until setHandler runs, so calling writeObject first throws
     * NullPointerException.
     */
    private XmlElement serializer;

    public final Object readObject(XmlPullParser parser, String localName) throws IOException, XmlPullParserException {
        throw new RuntimeException("Not yet implemented.");
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        // The cast throws ClassCastException for any other type, and the receiver's own fields are
        // never read.
        final Envelope envelope = (Envelope)obj;

        final NamespacedSoapObject soapObject = new NamespacedSoapObject(null, null);
        // The coordinates are boxed as Double and added in the order maxX, maxY, minX, minY.
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.geom/", "maxX", new Double(envelope.maxX));
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.geom/", "maxY", new Double(envelope.maxY));
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.geom/", "minX", new Double(envelope.minX));
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.geom/", "minY", new Double(envelope.minY));
        serializer.write(writer, soapObject);
    }

    public final void setHandler(XmlElement ele) {
        serializer = ele;
        // Register the serializer for the double coordinates first: Envelope's coordinate
        // properties are Double values, which this registration covers.
        new DoubleSerializer().setHandler(ele);
        ele.defineElement("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.geom/", "Envelope", getClass(), this);
    }
}
