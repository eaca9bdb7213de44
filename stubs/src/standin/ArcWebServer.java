/*
 * Stand-in for the ArcWeb SOAP services (see README), reached as the emulator's HTTP proxy on
 * loopback, so requests arrive with the absolute URLs that LocViewer names. Authentication's
 * getToken is a sign-in stand-in: it issues a token for any user. MapImage's getMap draws a PNG of
 * the requested size for the requested area and data source (a graticule with its coordinates),
 * keeps it and answers with its URL and the map area; GET of that URL returns it. A request that
 * it can't serve gets a SOAP fault.
 *
 * java standin.ArcWebServer PORT
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ArcWebServer {

    static final List<String> DATA_SOURCES = Arrays.asList("ArcWeb:AND.Roads.World", "ArcWeb:AND.Satellite.World",
            "ArcWeb:Census.Streets.US", "ArcWeb:ESRI.Basemap.World", "ArcWeb:ESRI.DemographicsByCounty.US",
            "ArcWeb:ESRI.DemographicsByState.US", "ArcWeb:ESRI.DemographicsByTract.US",
            "ArcWeb:ESRI.DemographicsByZipCode.US", "ArcWeb:GlobeXplorer.DOQQ.US", "ArcWeb:NGS.Topo.US",
            "ArcWeb:TA.Streets.EU", "ArcWeb:TA.Streets.NA", "ArcWeb:TA.Streets.US");

    private final Set<String> tokens = java.util.Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;
    /** How many maps were drawn, and so downloaded at most once each. */
    public volatile int mapsDrawn;

    public ArcWebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ArcWebServer server = new ArcWebServer(Integer.parseInt(args[0]));
        System.out.println("ArcWeb stand-in: HTTP proxy on port " + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && images.containsKey(path)) {
                reply(exchange, 200, "image/png", images.get(path));
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                reply(exchange, 404, "text/plain", ("Not found: " + path).getBytes("UTF-8"));
                return;
            }
            Document request = parse(exchange);
            String answer;
            try {
                if (path.endsWith("/Authentication") && has(request, "getToken")) {
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    answer = "<getTokenResponse xmlns=\"http://www.arcwebservices.com/v2006_1\"><return>" + token + "</return></getTokenResponse>";
                } else if (path.endsWith("/MapImage") && has(request, "getMap")) {
                    answer = getMap(request);
                } else {
                    throw new Fault("Client", "1000: Unknown operation at " + path);
                }
            } catch (Fault fault) {
                // Status 200 rather than SOAP's 500: MicroEmulator's HttpConnection gives no body
                // for a status of 400 and up, where a phone's gives it.
                reply(exchange, 200, "text/xml; charset=utf-8", envelope("<soapenv:Fault><faultcode>soapenv:" + fault.code
                        + "</faultcode><faultstring>" + fault.getMessage() + "</faultstring></soapenv:Fault>"));
                return;
            }
            reply(exchange, 200, "text/xml; charset=utf-8", envelope(answer));
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 400, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    private String getMap(Document request) throws Fault, IOException {
        String token = text(request, "token");
        if (!tokens.contains(token)) {
            throw new Fault("Client", "1021: Token not issued by this service: " + token);
        }
        String dataSource = text(request, "dataSource");
        if (!DATA_SOURCES.contains(dataSource)) {
            throw new Fault("Client", "1100: Unknown data source: " + dataSource);
        }
        double minX = number(request, "minX"), minY = number(request, "minY");
        double maxX = number(request, "maxX"), maxY = number(request, "maxY");
        int width = (int) number(request, "width"), height = (int) number(request, "height");
        String path = "/maps/" + images.size() + ".png";
        images.put(path, draw(dataSource, minX, minY, maxX, maxY, width, height));
        mapsDrawn++;
        String ns = "http://www.arcwebservices.com/v2006_1/com.esri.aws.dto.mapimage/";
        return "<getMapResponse xmlns=\"http://www.arcwebservices.com/v2006_1\"><return>"
                + "<legendUrl xmlns=\"" + ns + "\"></legendUrl>"
                + "<mapArea xmlns=\"" + ns + "\"><area>" + coordinate("minX", minX) + coordinate("minY", minY)
                + coordinate("maxX", maxX) + coordinate("maxY", maxY) + "</area></mapArea>"
                + "<mapUrl xmlns=\"" + ns + "\">http://www.arcwebservices.com" + path + "</mapUrl>"
                + "</return></getMapResponse>";
    }

    private static String coordinate(String name, double value) {
        return "<" + name + " xsi:type=\"xsd:double\">" + value + "</" + name + ">";
    }

    /** A white map with a graticule of about four lines a side, labelled with their degrees. */
    static byte[] draw(String dataSource, double minX, double minY, double maxX, double maxY, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF4F0E0));
        g.fillRect(0, 0, width, height);
        double step = step(Math.max(maxX - minX, maxY - minY));
        g.setStroke(new BasicStroke(1));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        for (double x = Math.ceil(minX / step) * step; x <= maxX; x += step) {
            int px = (int) Math.round((x - minX) / (maxX - minX) * width);
            g.setColor(Color.GRAY);
            g.drawLine(px, 0, px, height);
            g.setColor(Color.DARK_GRAY);
            g.drawString(String.format(Locale.ROOT, "%.4f", x), px + 2, height - 4);
        }
        for (double y = Math.ceil(minY / step) * step; y <= maxY; y += step) {
            int py = (int) Math.round((maxY - y) / (maxY - minY) * height);
            g.setColor(Color.GRAY);
            g.drawLine(0, py, width, py);
            g.setColor(Color.DARK_GRAY);
            g.drawString(String.format(Locale.ROOT, "%.4f", y), 2, py - 2);
        }
        g.setColor(Color.BLUE);
        g.drawString(dataSource, 2, height / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** 1, 2 or 5 times a power of ten, so that a span holds about four steps. */
    private static double step(double span) {
        double step = Math.pow(10, Math.floor(Math.log10(span / 4)));
        return span / step >= 20 ? step * 5 : span / step >= 8 ? step * 2 : step;
    }

    private static Document parse(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(exchange.getRequestBody());
    }

    private static boolean has(Document request, String name) {
        return request.getElementsByTagNameNS("*", name).getLength() > 0;
    }

    private static String text(Document request, String name) throws Fault {
        NodeList nodes = request.getElementsByTagNameNS("*", name);
        if (nodes.getLength() == 0) {
            throw new Fault("Client", "1001: Missing " + name);
        }
        return ((Element) nodes.item(0)).getTextContent();
    }

    private static double number(Document request, String name) throws Fault {
        try {
            return Double.parseDouble(text(request, name));
        } catch (NumberFormatException e) {
            throw new Fault("Client", "1002: Not a number: " + name);
        }
    }

    private static byte[] envelope(String body) throws IOException {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
