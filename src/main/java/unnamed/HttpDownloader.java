/*
 * Opens the given URL through the MIDP connection framework and returns the whole response body as
 * a byte array, throwing an IOException for any status other than 200. When the server declares a
 * positive length, the body is read into an array of exactly that size. Otherwise it is read byte
 * by byte until the stream ends. The stream and the connection are closed in the finally block
 * whatever the outcome.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpDownloader {

    /**
     * Downloads a binary file from an HTTP URL.
     */
    public static byte[] downloadBytes(String urlString) throws IOException {
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        byte[] downloadedBytes = null;

        try {
            // A URL that opens some other kind of connection fails this cast, and the catch below
            // reports it as IllegalArgumentException.
            httpConnection = (HttpConnection) Connector.open(urlString);
            int responseCode;
            if ((responseCode = httpConnection.getResponseCode()) == HttpConnection.HTTP_OK) {
	            inputStream = httpConnection.openInputStream();
	            // getLength gives -1 when the server sends no length, so that case and a length of
	            // 0 both take the byte-by-byte branch.
	            int length = (int) httpConnection.getLength();
	            if (length > 0) {
	                downloadedBytes = new byte[length];
	                int offset = 0;
	                int readLength = 0;
	                // Stops once the declared length is filled. A stream that ends before throws.
	                while (offset != length) {
	                    // read may return fewer bytes than asked, so offset advances by what
	                    // arrived until it reaches length.
	                    readLength = inputStream.read(downloadedBytes, offset,
	                                                  length - offset);
	                    if (readLength == -1) {
	                        throw new EOFException("Download ended after " + offset + " of " + length + " bytes");
	                    }
	                    offset += readLength;
	                }
	            } else {
	                ByteArrayOutputStream temp = new ByteArrayOutputStream();
	                int data;
	                while ((data = inputStream.read()) != -1) {
	                    temp.write(data);
	                }
	                downloadedBytes = temp.toByteArray();
	                temp.close();
	            }
            } else {
            	throw new IOException("HTTP response code: " + responseCode);
            }
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Not an HTTP URL");
        } finally {
            // The stream is closed before its connection.
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpConnection != null) {
                httpConnection.close();
            }
        }

        return downloadedBytes;
    }
}
