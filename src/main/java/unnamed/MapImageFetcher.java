package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Die Klasse <code>MapImageFetcher</code> fragt beim Yahoo! Kartendienst die Adresse
 * eines Kartenbildes zu Breitengrad, Laengengrad, Bildhoehe, Bildbreite und Zoomstufe ab.
 * <br>Die Zoomstufe wird auf den unterstuetzten Bereich begrenzt.
 * <br>Die Klasse <code>MapImageFetcher</code> erbt von der Klasse <code>MercatorProjection</code>
 *
 * @see unnamed.MercatorProjection
 */
public final class MapImageFetcher extends MercatorProjection
{

/**
 * Yahoo!-AppId, die in die Anfrage-URL eingesetzt wird.
 */
private String appId;

/**
 * Konstruktor dieser Klasse.
 *
 * @param appId Yahoo!-AppId fuer die Kartendienstanfragen.
 */
public MapImageFetcher(final String appId)
{
	this.appId = appId;
}

/**
 * Fragt beim Kartendienst die Internetadresse eines Kartenbildes ab und liest sie
 * aus der XML-Antwort.
 *
 * @return Internetadresse, unter der das verlangte Kartenbild zu finden ist.
 * @param lat double
 *        Breitengrad in Dezimalgraden.
 * @param lon double
 *        Laengengrad in Dezimalgraden.
 * @param width int
 *        Breite des angeforderten Bildes in Pixeln.
 * @param height int
 *        Hoehe des angeforderten Bildes in Pixeln.
 * @param zoom int
 *        Zoomstufe; an den Dienst geht 18 - zoom, begrenzt auf 1 bis 12.
 */
public final String fetchTileUrl(
	final double lat, final double lon, final int width, final int height, int zoom)
	throws IOException, XmlPullParserException
{
	HttpConnection conn = null;
	InputStream input = null;
	// The service zoom runs the other way, so zoom 15 is sent as 3. Values outside 1 to 12 are
	// clamped, e.g. 20 gives -2 and then 1.
	zoom = 18 - zoom;
	if (zoom < 1) zoom = 1;
	if (zoom > 12) zoom = 12;
	try
	{
		StringBuffer b = new StringBuffer();
		b.append("http://local.yahooapis.com/MapsService/V1/mapImage?appid=").append(this.appId);
		b.append("&latitude=").append(lat).append("&longitude=").append(lon);
		b.append("&image_height=").append(height).append("&image_width=").append(width);
		b.append("&zoom=").append(zoom);
		final String url = b.toString();
		System.out.println("url=" + url);
		// A non-HTTP connection makes this cast fail, and it is rethrown below as
		// IllegalArgumentException.
		conn = (HttpConnection) Connector.open(url);
		// The status is kept while the body is still parsed, so an error status still yields the
		// Message text.
		final int response = conn.getResponseCode();
		input = conn.openInputStream();
		{
			// Read XML
			String imageURL = null;
			String errorMessage = null;
			// XML-Parser
			final ParserPosition p = new ParserPosition();

			p.setFeature(
				"http://xmlpull.org/v1/doc/features.html#process-namespaces",
				true);

			// Set the parsers input
			p.setInput(input, null);
			p.require(
				XmlPullParser.START_DOCUMENT,
				null,
				null);
			p.nextTag();
			final String eventType = p.getName();
			// The root element must be Result, whose text is the image address, or Error with one
			// Message child. Anything else throws.
			if (eventType.equals("Result"))
			{
				imageURL = p.nextText();
				p.require(
					XmlPullParser.END_TAG, null, "Result");
			}
			else if (eventType.equals("Error"))
			{
				// nextTag skips the whitespace, if any, before Message.
				p.nextTag();
				p.require(
					XmlPullParser.START_TAG, null, "Message");
				errorMessage = p.nextText();
				p.require(
					XmlPullParser.END_TAG, null, "Message");
				p.nextTag();
				p.require(
					XmlPullParser.END_TAG, null, "Error");
			}
			else
			{
				throw new IOException(
					"Tag \"" + eventType + "\" not supported");
			}
			p.next();
			// Requires the document to end right after the root element.
			p.require(
				XmlPullParser.END_DOCUMENT, null, null);
			// Only HTTP 200 returns the address. Otherwise the IOException carries the Message
			// text, which is null if the body was a Result.
			if (response == HttpConnection.HTTP_OK)
			{
				return imageURL;
			}
			throw new IOException(errorMessage);
		}
	}
	catch (ClassCastException e)
	{
		throw new IllegalArgumentException("Not an HTTP URL");
	}
	finally
	{
		// The stream is closed before the connection on every exit path, exceptions included.
		if (input != null)
			input.close();
		if (conn != null)
			conn.close();
	}
} // fetchTileUrl()

/**
 * Begrenzt die Zoomstufe auf 6 bis 17 und laedt die Karte ueber die Oberklasse.
 */
public final MapImage getMap(
	final double lat, final double lon, final int width, final int height, int zoom)
{
	// The range 6 to 17 becomes 18 - zoom = 12 to 1, exactly the range fetchTileUrl sends without
	// clamping.
	if (zoom < 6) zoom = 6;
	if (zoom > 17) zoom = 17;
	return super.getMap(lat, lon, width, height, zoom);
} // getMap()

} // MapImageFetcher class
