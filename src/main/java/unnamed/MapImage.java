package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A map image with its data source and extent.
 */
public final class MapImage {

    /**
     * The data source used to generate the map image.
     */
    public String dataSource;

    /** The map image extent. */
    public Envelope extent;

    /** The raw data (image) of this map image. */
    public byte imageData[];

    /**
     * Constructs an instance of this class.
     * 
     * @param dataSource the data source of the image
     * @param extent the extent of the image
     * @param imageData the raw image data
     */
    public MapImage(String dataSource, Envelope extent, byte[] imageData) {
        this.dataSource = dataSource;
        this.extent = extent;
        this.imageData = imageData;
    }

    /**
     * Creates a map image as written by the <code>toBytes</code> function.
     * 
     * @see MapImage#toBytes()
     * @param in bytes containing the map image data.
     * @exception IOException if something goes wrong with reading the data.
     */
    public MapImage (byte[] in) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(in);
        // Reads the layout that toBytes writes, in the same order: the UTF dataSource, minX, minY,
        // maxX and maxY as doubles, an int length, then that many image bytes.
        DataInputStream dis = new DataInputStream(bais);
        try {
            dataSource = dis.readUTF();
            extent = new Envelope();
            extent.minX = dis.readDouble();
            extent.minY = dis.readDouble();
            extent.maxX = dis.readDouble();
            extent.maxY = dis.readDouble();
            int length = dis.readInt();
            // A negative length throws NegativeArraySizeException; too few bytes throw
            // EOFException.
            imageData = new byte[length];
            dis.readFully(imageData, 0, length);
        } finally {
            dis.close();
            bais.close();
        }
    }

    /**
     * Returns a byte array representation of this map image that can be serialized / saved easily.
     * 
     * @return byte[] the binary representation of this map image.
     * @throws IOException IO exception.
     */
    public final byte[] toBytes () throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // writeUTF throws NullPointerException for a null dataSource and
            // UTFDataFormatException if it encodes to more than 65535 bytes.
            dos.writeUTF(dataSource);
            dos.writeDouble(extent.minX);
            dos.writeDouble(extent.minY);
            dos.writeDouble(extent.maxX);
            dos.writeDouble(extent.maxY);
            dos.writeInt(imageData.length);
            dos.write(imageData);
            // DataOutputStream does no buffering, so every field is already in baos when the array
            // is taken before closing.
            return baos.toByteArray();
        } finally {
            dos.close();
            baos.close();
        }
    }
    
    /**
     * Returns a String representation of this map image.
     * 
     * @return String the string representation of this map image.
     */
    public final String toString () {
        StringBuffer ret = new StringBuffer();
        // Needs non-null extent and imageData.
        ret.append("dataSource=" + dataSource + ", ");
        ret.append("[minX=" + extent.minX + ", ");
        ret.append("minY=" + extent.minY + ", ");
        ret.append("maxX=" + extent.maxX + ", ");
        ret.append("maxY=" + extent.maxY + "], ");
        ret.append("imageLength=" + imageData.length);
        return ret.toString();
    }

}
