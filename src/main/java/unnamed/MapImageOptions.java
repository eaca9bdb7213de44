/*
 * Writes map image request options as namespaced SOAP properties through the XmlElement stored by
 * setHandler, so setHandler must run before writeObject. setHandler also registers the MapScale
 * and ScaleBarOptions codecs on that same handler, so nested values of those types in mapImageSize
 * and scaleBars can be written along with this object.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class MapImageOptions implements XmlObjectCodec {

    public String backgroundColor;
    public String dataSource;
    public String mapImageFormat;
    public MapScale mapImageSize;
    public Boolean returnLayers;
    public ScaleBarOptions[] scaleBars;
    public String styleSheet;

    public final Object readObject(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        throw new RuntimeException("Not yet implemented.");
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        // The fields come from the object passed in, not from this instance, so one registered
        // codec can write any MapImageOptions.
        MapImageOptions instance = (MapImageOptions) obj;
        final String namespace = "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/";
        // Properties are added in a fixed order and only when non-null, so unset options are left
        // out entirely.
        NamespacedSoapObject soapObj = new NamespacedSoapObject(null, null);
        if (instance.backgroundColor != null) {
            soapObj.addNamespacedProperty(namespace, "backgroundColor", instance.backgroundColor);
        }
        // dataSource is added even when null, and its property type then falls back to
        // PropertyInfo.OBJECT_CLASS.
        soapObj.addNamespacedProperty(namespace, "dataSource", instance.dataSource);
        if (instance.mapImageFormat != null) {
            soapObj.addNamespacedProperty(namespace, "mapImageFormat", instance.mapImageFormat);
        }
        if (instance.mapImageSize != null) {
            soapObj.addNamespacedProperty(namespace, "mapImageSize", instance.mapImageSize);
        }
        if (instance.returnLayers != null) {
            soapObj.addNamespacedProperty(namespace, "returnLayers", instance.returnLayers);
        }
        if (instance.scaleBars != null) {
            // The array is copied into a Vector in the same order; for example, two
            // ScaleBarOptions become a two-element Vector with scaleBars[0] first.
            Vector scaleBarsVector = new Vector(instance.scaleBars.length);
            for (int j = 0; j < instance.scaleBars.length; j++) {
                scaleBarsVector.addElement(instance.scaleBars[j]);
            }
            soapObj.addNamespacedProperty(namespace, "scaleBars", scaleBarsVector);
        }
        if (instance.styleSheet != null) {
            soapObj.addNamespacedProperty(namespace, "styleSheet", instance.styleSheet);
        }
        // This uses the handler stored by setHandler, which stays null until that call.
        serializer.write(writer, soapObj);
    }

    private XmlElement serializer;

    /**
     * Registers the nested MapScale and ScaleBarOptions codecs with the same serializer, then this
     * type.
     */
    public final void setHandler(XmlElement serializer) {
        this.serializer = serializer;
        new MapScale().setHandler(serializer);
        new ScaleBarOptions().setHandler(serializer);
        serializer.defineElement(
                "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/",
                "MapImageOptions",
                getClass(), this);

    }

}
