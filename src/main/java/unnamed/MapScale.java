/*
 * Writes a map image size as a SOAP object whose width and height properties are boxed ints in the
 * map image namespace, and registers this class with an XmlElement as the type ImageSize.
 * setHandler must run before writeObject, because writeObject writes through the serializer that
 * setHandler stores.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Codec for the size of a map image in pixels.
 * readObject always throws.
 */
public final class MapScale implements XmlObjectCodec {

    public int width;
    public int height;

    private XmlElement serializer;

    public final Object readObject(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        throw new RuntimeException("Not yet implemented.");
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        MapScale instance = (MapScale) obj;
        final String namespace = "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/";
        NamespacedSoapObject soapObj = new NamespacedSoapObject(null, null);
        // Boxing is needed because SoapObject properties hold objects; XmlElement.writeValue
        // writes an Integer as its decimal text, so a width of 240 becomes the element text 240.
        soapObj.addNamespacedProperty(namespace, "width", new Integer(instance.width));
        soapObj.addNamespacedProperty(namespace, "height", new Integer(instance.height));
        // Relies on setHandler having been called first to set serializer.
        serializer.write(writer, soapObj);
    }

    public final void setHandler(XmlElement serializer) {
        this.serializer = serializer;
        // After this call, XmlElement.writeValue finds MapScale values by class, writes xsi:type
        // with the ImageSize name and hands them to writeObject.
        serializer.defineElement("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "ImageSize", getClass(), this);
    }
}
