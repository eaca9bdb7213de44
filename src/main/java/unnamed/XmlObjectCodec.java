/*
 * Defines a two-way codec that reads an object from an XmlPullParser within a given namespace and
 * writes an object to an XmlSerializer.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public interface XmlObjectCodec {
    void setHandler(XmlElement handler);
    Object readObject(XmlPullParser parser, String nameSpace)
        throws IOException, XmlPullParserException;
    void writeObject(XmlSerializer writer, Object o) throws IOException;
}
