package unnamed;

import de.zentevia.util.SoapException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A client of the ArcWeb map image service.
 */
public final class MapService {

    private static final String NAMESPACE = "http://www.arcwebservices.com/v2006_1";

    /**
     * Requests one map image for each area, drawn with the options of the same index.
     *
     * @return the image URLs and map areas, in the order of the areas
     * @throws SoapException if the service answers with a fault
     */
    public final MapImageInfo[] getMaps(AreaQuery[] areas, MapImageOptions[] options, String token)
    throws IOException, XmlPullParserException {
        MapImageInfo[] infos = new MapImageInfo[areas.length];
        for (int i = 0; i < areas.length; i++) {
            NamespacedSoapObject request = new NamespacedSoapObject(NAMESPACE, "getMap");
            request.addNamespacedProperty(NAMESPACE, "mapArea", areas[i]);
            request.addNamespacedProperty(NAMESPACE, "mapImageOptions", options[i]);
            request.addNamespacedProperty(NAMESPACE, "token", token);
            SoapEnvelope envelope = new SoapEnvelope();
            new AreaQuery().setHandler(envelope);
            new MapImageOptions().setHandler(envelope);
            envelope.body = request;
            try {
                new SoapClient("http://www.arcwebservices.com/services/v2006_1/MapImage").send(null, envelope);
            } catch (SoapFault fault) {
                throw new SoapException(fault);
            }
            SoapObject result = (SoapObject) envelope.getResult();
            SoapObject area = (SoapObject) ((SoapObject) result.getValueByName("mapArea")).getValueByName("area");
            MapImageInfo info = new MapImageInfo();
            info.legendUrl = result.getValueByName("legendUrl").toString();
            info.mapUrl = result.getValueByName("mapUrl").toString();
            info.mapArea = new AreaQuery();
            info.mapArea.area = new Envelope();
            info.mapArea.area.minX = Double.parseDouble(area.getValueByName("minX").toString());
            info.mapArea.area.minY = Double.parseDouble(area.getValueByName("minY").toString());
            info.mapArea.area.maxX = Double.parseDouble(area.getValueByName("maxX").toString());
            info.mapArea.area.maxY = Double.parseDouble(area.getValueByName("maxY").toString());
            infos[i] = info;
        }
        return infos;
    }
}
