/*
 * Writes the scale bar settings of a map image request as namespaced SOAP properties through the
 * XmlElement stored by setHandler, so setHandler must run first. MapImageOptions.setHandler
 * registers this codec on its own handler, so each entry of its scaleBars can be written with it.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class ScaleBarOptions implements XmlObjectCodec {

    public String barColor;
    public Integer barLength;
    public String barUnits;
    public Integer barWidth;
    public String font;
    public Integer fontSize;

    public final Object readObject(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        throw new RuntimeException("Not yet implemented.");
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        ScaleBarOptions instance = (ScaleBarOptions) obj;
        final String namespace = "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/";
        // Every field is optional. Only non-null fields are added, in declaration order, so an
        // instance with only barColor and fontSize set writes exactly two properties.
        NamespacedSoapObject soapObj = new NamespacedSoapObject(null, null);
        if (instance.barColor != null) {
            soapObj.addNamespacedProperty(namespace, "barColor", instance.barColor);
        }
        if (instance.barLength != null) {
            // The Integer fields keep their wrapper type, so their property type is taken as
            // Integer.
            soapObj.addNamespacedProperty(namespace, "barLength", instance.barLength);
        }
        if (instance.barUnits != null) {
            soapObj.addNamespacedProperty(namespace, "barUnits", instance.barUnits);
        }
        if (instance.barWidth != null) {
            soapObj.addNamespacedProperty(namespace, "barWidth", instance.barWidth);
        }
        if (instance.font != null) {
            soapObj.addNamespacedProperty(namespace, "font", instance.font);
        }
        if (instance.fontSize != null) {
            soapObj.addNamespacedProperty(namespace, "fontSize", instance.fontSize);
        }
        // This needs the handler from setHandler, which stays null until that call.
        serializer.write(writer, soapObj);
    }

    private XmlElement serializer;

    public final void setHandler(XmlElement serializer) {
        this.serializer = serializer;
        // Registered under the XML type name "ScaleBarDesc", not the class name.
        serializer.defineElement(
                "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/",
                "ScaleBarDesc",
                getClass(), this);
    }

}
