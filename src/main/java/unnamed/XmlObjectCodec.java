package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads and writes one object type as XML through the pull parser.
 */
public interface XmlObjectCodec {
    void setHandler(XmlElement handler);
    Object readObject(XmlParserState parser, String nameSpace)
        throws IOException, XmlPullParserException;
    void writeObject(XmlWriter writer, Object o) throws IOException;
}
