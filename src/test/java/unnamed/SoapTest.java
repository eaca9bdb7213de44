/*
 * Checks the SOAP classes in both directions. A getMap request is written with KXmlSerializer and
 * parsed back with a namespace-aware DOM parser to inspect its namespaces, xsi types and nils.
 * Answers are read with KXmlParser through read, which wraps a body in a SOAP envelope. An
 * envelope carrying AreaQuery or MapImageOptions data first has those types' setHandler called on
 * it. Faults and malformed XML are expected to surface as exceptions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import de.zentevia.util.SoapException;

/** What the SOAP support writes for a map request and reads from answers and faults. */
public class SoapTest {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String MAPIMAGE = "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/";

    @Test
    public void mapRequestCarriesTypedAreaNilsAndNestedOptions() throws Exception {
        AreaQuery area = new AreaQuery();
        area.area = new Envelope();
        // Only minX and maxY are set; the other envelope fields keep their defaults.
        area.area.minX = 8.5;
        area.area.maxY = 47.5;
        ScaleBarOptions bar = new ScaleBarOptions();
        bar.barUnits = "km";
        MapImageOptions options = new MapImageOptions();
        options.mapImageSize = new MapScale();
        options.mapImageSize.width = 176;
        options.mapImageSize.height = 208;
        options.scaleBars = new ScaleBarOptions[] { bar };
        NamespacedSoapObject request = new NamespacedSoapObject("http://www.arcwebservices.com/v2006_1", "getMap");
        request.addNamespacedProperty("http://www.arcwebservices.com/v2006_1", "mapArea", area);
        request.addNamespacedProperty("http://www.arcwebservices.com/v2006_1", "mapImageOptions", options);
        SoapEnvelope envelope = new SoapEnvelope();
        // setHandler is called on fresh instances, separate from the objects placed in the
        // request.
        new AreaQuery().setHandler(envelope);
        new MapImageOptions().setHandler(envelope);
        envelope.body = request;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KXmlSerializer writer = new KXmlSerializer();
        writer.setOutput(out, "UTF-8");
        envelope.writeTo(writer);
        writer.flush();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Parsing with a standard namespace-aware parser checks the output is well-formed and lets
        // namespaces be compared by URI rather than prefix.
        Document xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));

        Element root = xml.getDocumentElement();
        assertEquals("http://schemas.xmlsoap.org/soap/envelope/", root.getNamespaceURI());
        assertEquals("Envelope", root.getLocalName());
        Element minX = (Element) xml.getElementsByTagNameNS("http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.geom/", "minX").item(0);
        assertEquals("8.5", minX.getTextContent());
        String type = minX.getAttributeNS(XSI, "type");
        // The xsi:type prefix is resolved from the element, so the check holds whatever prefix the
        // writer picks for XML Schema.
        assertEquals("http://www.w3.org/2001/XMLSchema", minX.lookupNamespaceURI(type.substring(0, type.indexOf(':'))));
        assertEquals("double", type.substring(type.indexOf(':') + 1));
        // dataSource is never set on the options and is written as an xsi:nil element rather than
        // left out.
        assertEquals("true", ((Element) xml.getElementsByTagNameNS(MAPIMAGE, "dataSource").item(0)).getAttributeNS(XSI, "nil"));
        Element scaleBar = (Element) xml.getElementsByTagNameNS(MAPIMAGE, "ScaleBarDesc").item(0);
        // The array field is written as a wrapper element named scaleBars holding a ScaleBarDesc
        // for its one entry.
        assertEquals("scaleBars", scaleBar.getParentNode().getLocalName());
        assertEquals("km", scaleBar.getTextContent());
        assertEquals("176", xml.getElementsByTagNameNS(MAPIMAGE, "width").item(0).getTextContent());
        assertEquals("208", xml.getElementsByTagNameNS(MAPIMAGE, "height").item(0).getTextContent());
    }

    @Test
    public void answerIsReadWithTypedDoublesAndFaultsAreThrown() throws Exception {
        SoapEnvelope envelope = new SoapEnvelope();
        new AreaQuery().setHandler(envelope);
        // The body declares no namespaces of its own; only the envelope built in read declares
        // soapenv, xsi and xsd.
        read(envelope, "<getMapResponse><return><mapUrl>http://x/0.png</mapUrl><mapArea><area>"
                + "<minX xsi:type='xsd:double'>8.25</minX><minY>47</minY></area></mapArea></return></getMapResponse>");
        SoapObject result = (SoapObject) envelope.getResult();
        assertEquals("http://x/0.png", result.getValueByName("mapUrl"));
        SoapObject area = (SoapObject) ((SoapObject) result.getValueByName("mapArea")).getValueByName("area");
        // minX carries xsi:type xsd:double and is read as a Double, while the untyped minY stays
        // the string 47.
        assertEquals(Double.valueOf(8.25), area.getValueByName("minX"));
        assertEquals("47", area.getValueByName("minY"));

        try {
            read(new SoapEnvelope(), "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>1021: Token</faultstring></soapenv:Fault>");
            fail("fault not thrown");
        } catch (SoapFault fault) {
            assertEquals("soapenv:Client", fault.faultCode);
            // SoapException takes its message from the fault string.
            assertEquals("1021: Token", new SoapException(fault).getMessage());
        }
    }

    @Test
    public void brokenAnswerGivesTheParsersPosition() throws Exception {
        try {
            // The return element is never closed, so the parser fails at getTokenResponse's end
            // tag.
            read(new SoapEnvelope(), "<getTokenResponse><return>abc</getTokenResponse>");
            fail("parse error not thrown");
        } catch (XmlPullParserException e) {
            // KXmlParser puts its position into the exception message.
            assertTrue(e.getMessage(), e.getMessage().contains("(position:"));
        }
    }

    private static void read(XmlElement envelope, String body) throws Exception {
        String xml = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='" + XSI
                + "' xmlns:xsd='http://www.w3.org/2001/XMLSchema'><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
        KXmlParser parser = new KXmlParser();
        // Namespace processing is on so the soapenv prefix resolves; a null encoding leaves the
        // parser to detect it from the bytes.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        envelope.read(parser);
    }
}
