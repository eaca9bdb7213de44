package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Codec for the area of a map request, an Envelope, written as a SOAP object in the ArcWeb map
 * image namespace. readObject always throws.
 */
public final class AreaQuery implements XmlObjectCodec {

    public Envelope area;

    private XmlElement serializer;

    public final Object readObject(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        throw new RuntimeException("Not yet implemented.");
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        AreaQuery instance = (AreaQuery) obj;
        NamespacedSoapObject soapObj = new NamespacedSoapObject(null, null);
        soapObj.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "area", instance.area);
        // Relies on setHandler having been called first to set serializer.
        serializer.write(writer, soapObj);
    }

    /**
     * Registers the nested Envelope codec with the same serializer, then this type.
     */
    public final void setHandler(XmlElement serializer) {
        this.serializer = serializer;
        new Envelope().setHandler(serializer);
        serializer.defineElement("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "MapArea", getClass(), this);
    }
}
