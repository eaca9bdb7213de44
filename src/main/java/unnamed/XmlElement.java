package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The SOAP encoding of an envelope: the namespaces of its SOAP version, the body to send, the
 * codecs registered for complex types, and the reading of a response into a result or a fault.
 */
public class XmlElement {

    public String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
    public String xsdNamespace = "http://www.w3.org/2001/XMLSchema";
    public String cNamespace;
    public String soapenvNamespace;

    /** The namespace of the simple schema types, under which DoubleSerializer registers. */
    public String namespace = xsdNamespace;

    /** The request to send, a SoapObject; after send, the element that the response holds. */
    public Object body;

    /** Codecs by "namespace:name" of their type, for reading. */
    private Hashtable codecsByType = new Hashtable();

    /** { namespace, name, codec } by the class they write. */
    private Hashtable typesByClass = new Hashtable();

    /**
     * @param version 110 for SOAP 1.1, anything else for SOAP 1.2
     */
    public XmlElement(int version) {
        if (version == 110) {
            soapenvNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
            cNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
        } else {
            soapenvNamespace = "http://www.w3.org/2003/05/soap-envelope";
            cNamespace = "http://www.w3.org/2003/05/soap-encoding";
        }
    }

    /**
     * Registers the codec that writes objects of the given class as the type namespace:name and
     * reads elements whose xsi:type names that type.
     */
    public final void defineElement(String namespace, String name, Class type, XmlObjectCodec codec) {
        codecsByType.put(namespace + ":" + name, codec);
        typesByClass.put(type, new Object[] { namespace, name, codec });
    }

    /**
     * @return the first property of the response, or null if it has none
     */
    public final Object getResult() {
        if (body instanceof SoapObject && ((SoapObject) body).getPropertyCount() > 0) {
            return ((SoapObject) body).getValue(0);
        }
        return null;
    }

    public final void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) body;
        writer.startTag(request.namespace, request.name);
        write(writer, request);
        writer.endTag(request.namespace, request.name);
    }

    /**
     * Writes each property of the object as an element holding its value.
     */
    public final void write(XmlSerializer writer, SoapObject object) throws IOException {
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            object.getPropertyInfo(i, info);
            writer.startTag(info.namespace, info.name);
            writeValue(writer, object.getValue(i));
            writer.endTag(info.namespace, info.name);
        }
    }

    /**
     * Registered types go through their codec with an xsi:type, a Vector as one element per
     * entry, a SoapObject as its properties, null as xsi:nil and anything else as its text.
     */
    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(xsiNamespace, "nil", "true");
            return;
        }
        Object[] type = (Object[]) typesByClass.get(value.getClass());
        if (type != null) {
            writer.attribute(xsiNamespace, "type", writer.getPrefix((String) type[0], true) + ":" + type[1]);
            ((XmlObjectCodec) type[2]).writeObject(writer, value);
        } else if (value instanceof SoapObject) {
            write(writer, (SoapObject) value);
        } else if (value instanceof Vector) {
            Vector entries = (Vector) value;
            for (int i = 0; i < entries.size(); i++) {
                Object entry = entries.elementAt(i);
                Object[] entryType = entry == null ? null : (Object[]) typesByClass.get(entry.getClass());
                String namespace = entryType == null ? null : (String) entryType[0];
                String name = entryType == null ? "item" : (String) entryType[1];
                writer.startTag(namespace, name);
                writeValue(writer, entry);
                writer.endTag(namespace, name);
            }
        } else {
            writer.text(value.toString());
        }
    }

    /**
     * Reads a response envelope. The element in its body becomes body; a Fault is thrown.
     */
    public final void read(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, soapenvNamespace, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            readValue(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, soapenvNamespace, "Body");
        parser.nextTag();
        boolean fault = soapenvNamespace.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
        Object content = readValue(parser);
        if (fault) {
            SoapObject details = (SoapObject) content;
            throw new SoapFault(details.getValueByName("faultcode").toString(), details.getValueByName("faultstring").toString());
        }
        body = content;
    }

    /**
     * Reads the element at the parser: through the codec its xsi:type names if one is registered,
     * else a SoapObject of its child elements, or its text if it has none.
     */
    private Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        String type = parser.getAttributeValue(xsiNamespace, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            String typeNamespace = parser.getNamespace(colon == -1 ? null : type.substring(0, colon));
            XmlObjectCodec codec = (XmlObjectCodec) codecsByType.get(typeNamespace + ":" + type.substring(colon + 1));
            if (codec != null) {
                return codec.readObject(parser, parser.getName());
            }
        }
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuffer text = new StringBuffer();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                PropertyInfo info = new PropertyInfo();
                info.namespace = parser.getNamespace();
                info.name = parser.getName();
                Object value = readValue(parser);
                info.type = value.getClass();
                object.addProperty(info, value);
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return object.getPropertyCount() > 0 ? (Object) object : text.toString();
    }
}
