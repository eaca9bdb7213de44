/*
 * Converts Double values to and from the text of an XML element, and registers itself for a
 * "double" element in the handler's own namespace.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class DoubleSerializer implements XmlObjectCodec {
    public final Object readObject(XmlPullParser state, String s) throws IOException, XmlPullParserException {
        // Text that is not a number makes Double.valueOf throw NumberFormatException.
        return Double.valueOf(state.nextText());
    }

    public final void writeObject(XmlSerializer writer, Object obj) throws IOException {
        final Double doubleVal = (Double)obj;

        writer.text(doubleVal.toString());
    }

    public final void setHandler(XmlElement ele) {
        ele.defineElement(ele.namespace, "double", Double.class, this);
    }
}
