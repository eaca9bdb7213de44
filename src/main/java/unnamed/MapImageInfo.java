/*
 * Carries the URLs of a map image and its legend together with the map area, and writes them to
 * XML as a namespaced element. setHandler stores the handler that writeObject needs, then
 * registers the nested AreaQuery type before this type.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class MapImageInfo implements XmlObjectCodec {
    public String legendUrl;
    public AreaQuery mapArea;
    public String mapUrl;

    /**
     * This stays null until setHandler runs, and writeObject dereferences it.
     */
    private XmlElement serializer;

    public final Object readObject(XmlPullParser parser, String localName) throws IOException, XmlPullParserException {
        throw new RuntimeException("Not yet implemented.");
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        final MapImageInfo mapImageInfo = (MapImageInfo)obj;

        final NamespacedSoapObject soapObject = new NamespacedSoapObject(null, null);
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "legendUrl", mapImageInfo.legendUrl);
        // The area is added as one nested object rather than as separate fields, and any null
        // field is added unchanged.
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "mapArea", mapImageInfo.mapArea);
        soapObject.addNamespacedProperty("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "mapUrl", mapImageInfo.mapUrl);
        serializer.write(writer, soapObject);
    }

    public final void setHandler(XmlElement ele) {
        serializer = ele;
        // Register the serializer for the nested map area first
        new AreaQuery().setHandler(ele);
        ele.defineElement("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/", "MapImageInfo", getClass(), this);
    }
}
