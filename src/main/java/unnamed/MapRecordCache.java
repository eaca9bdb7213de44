/*
 * Keeps map images in the "Maps" record store and fetches missing ones from a map web service on
 * its own thread. findCachedMap searches stored images for one that covers the position with a
 * margin and roughly matches the requested scale, and returns the nearest. On a miss it posts the
 * request under lock and returns null. run picks the request up and calls fetchAndStore, which
 * gets a token, requests a map for an area sized to imageSize, downloads it, stores it and hands
 * it to the MapCanvas listener. Credential or certificate failures clear loadingEnabled, which
 * stops further requests; other methods list, delete and clear stored records.
 */
package unnamed;

import de.zentevia.locviewer.midlet.LocViewer;
import de.zentevia.util.SoapException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pki.CertificateException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MapRecordCache extends Thread {
  private LocViewer viewer;
  private String userName, password, dataSource;
  private AuthService tokenProvider;
  private MapService mapService;
  private MapScale imageSize;
  private String distanceUnit;
  private RecordStore recordStore;
  private boolean loadingEnabled;
  /**
   * Set by the worker for the length of a fetch; findCachedMap posts no request while it is true.
   */
  private volatile boolean busy;
  /**
   * Guards the pending fields; the worker also holds it for the whole fetch.
   */
  private Object lock = new Object();
  private double pendingLatitude, pendingLongitude, pendingScale;
  /**
   * Non-null means a request is waiting; the worker clears it after the fetch.
   */
  private MapCanvas pendingListener;


  public MapRecordCache(final LocViewer viewer) throws RecordStoreException {
    this.viewer = viewer;

    // The worker waits on lock until findCachedMap posts a request, and that call needs this
    // object to be fully constructed.
    start(); // thread

    loadOptions();

    tokenProvider = new AuthService();
    mapService = new MapService();

    imageSize = new MapScale();

    recordStore = RecordStore.openRecordStore("Maps", true);

    viewer.addClosable(this);
  }

  /**
   * Rereads account and display settings from the viewer's options and turns loading back on, so
   * calling it again after a credential failure allows new fetches.
   */
  public final void loadOptions() {
    RecordSettings options = viewer.getOptions();

    this.userName = options.getString(8, false);
    this.password = options.getString(9, false);
    this.dataSource = options.getString(8, false);
    // Scale bars use "km" only when option 9 is exactly "km/h"; otherwise barUnits stays null.
    this.distanceUnit = options.getString(9, false).equals("km/h") ? "km" : null;
    loadingEnabled = true;
  }

  /**
   * Writes into the MapScale shared by every later request; fetchAndStore reads it when it builds
   * the area and the image options.
   */
  public final void setImageSize(final int width, final int height) {
    imageSize.width = width;
    imageSize.height = height;
  }

  /** Metres along the equator at zoom level 0, where one 256-pixel tile spans the world. */
  private static final double EQUATOR_METRES = 40075016.686;

  /**
   * MercatorProjection's zoom level (0 to 21) for a map scale: a tile spans about 4 * mapScale
   * metres, and each level halves the metres a tile spans. mapScale 100 gives level 16.
   */
  public static int zoomLevelFor(final double mapScale) {
    int level = 0;
    // A mapScale of zero or below never ends the loop before the cap, so it yields level 21.
    for (double span = EQUATOR_METRES / 2; span >= 4 * mapScale && level < 21; span /= 2) {
      level++;
    }
    return level;
  }

  /** The map scale of zoom level 21, the finest. */
  public final double getMinScale() {
    return EQUATOR_METRES / 4 / (1 << 21);
  }

  /** The map scale of zoom level 0, the whole world. */
  public final double getMaxScale() {
    return EQUATOR_METRES / 4;
  }

  public final void closeStore() {
    try {
      // Errors on closing are swallowed.
      recordStore.closeRecordStore();
    } catch (RecordStoreException e) { }
  }

  /**
   * Returns null for NaN coordinates without posting a fetch. The result comes from the store
   * only; a fetched map reaches the caller later through listener.setMapData.
   */
  public final MapImage findCachedMap(final MapCanvas listener, final double latitude, final double longitude, final double mapScale) throws IOException, RecordStoreException {
    if (Double.isNaN(latitude) || Double.isNaN(longitude)) return null;

    MapImage image = null;
    RecordEnumeration recordEnum;
    if ((recordEnum = recordStore.enumerateRecords(new RecordFilter() {
      public final boolean matches(final byte[] rawImage) {
        boolean match = false;
        try {
          MapImage img = new MapImage(rawImage);
          Envelope envelope = img.extent;
          // The 5% border on each side requires the position to lie in the inner 90% of the image,
          // so a stored map is not used when the position is near its edge.
          double xBorder = 0.05 * (envelope.maxX - envelope.minX);
          double yBorder = 0.05 * (envelope.maxY - envelope.minY);
          // The latitude is checked against the Y range and the longitude against the X range,
          // as fetchAndStore centres Y on the latitude and X on the longitude.
          if (img.dataSource.equals(dataSource) && longitude >= envelope.minX + xBorder && longitude <= envelope.maxX - xBorder && latitude >= envelope.minY + yBorder && latitude <= envelope.maxY - yBorder) {
            // Width in metres along the bottom edge, compared with the 4 * mapScale metres the
            // display needs. With mapScale 100 (400 m), widths from 320 m to 480 m match.
            double imageMeters = GeoDistance.greatCircleDistance(envelope.minY, envelope.minY, envelope.minX, envelope.maxX);
            double displayMeters = 4 * mapScale;
            match = Math.abs((imageMeters - displayMeters) / displayMeters) <= 0.2;
          }
        } catch (IOException e) { }

        // A record that cannot be parsed never matches.
        return match;
      }
    }, new RecordComparator() {
      private double targetLatitude = latitude, targetLongitude = longitude;

      // Orders matches by the great-circle distance from each extent's centre to the target,
      // nearest first; a parse failure makes the pair compare as equal.
      public final int compare(final byte[] rec1, final byte[] rec2) {
        int comparison = 0;
        try {
          MapImage img1 = new MapImage(rec1);
          MapImage img2 = new MapImage(rec2);
          Envelope env1 = img1.extent;
          Envelope env2 = img2.extent;
          double distance1 = GeoDistance.greatCircleDistance((env1.minY + env1.maxY) / 2, targetLatitude, (env1.minX + env1.maxX) / 2, targetLongitude);
          double distance2 = GeoDistance.greatCircleDistance((env2.minY + env2.maxY) / 2, targetLatitude, (env2.minX + env2.maxX) / 2, targetLongitude);
          if (distance1 < distance2) comparison = -1;
          else if (distance1 > distance2) comparison = 1;
        } catch (IOException e) { }

        return comparison;
      }
    }, false)).hasNextElement()) {
      // Only the first match, the nearest, is read.
      image = new MapImage(recordEnum.nextRecord());
    }
    // destroy releases the enumeration's resources before returning.
    recordEnum.destroy();

    // A miss posts a request only while loading is enabled and no fetch runs. A newer request
    // overwrites one still pending, so only the latest position is fetched.
    if (image == null && loadingEnabled && !busy) {
      // load map in thread-context
      synchronized (lock) {
        pendingListener = listener;
        pendingLatitude = latitude;
        pendingLongitude = longitude;
        pendingScale = mapScale;
        // notify wakes the worker waiting in run.
        lock.notify();
      }
    }

System.out.println(image);
    return image;
  }

  public final MapImage getRecord(final int recordID) throws IOException, RecordStoreException {
    return new MapImage(recordStore.getRecord(recordID));
  }

  public final int getRecordCount() throws RecordStoreNotOpenException {
    return recordStore.getNumRecords();
  }

  /**
   * Each key is the record id followed by the extent's minX, minY, maxX and maxY, each passed
   * through formatDecimal with 2, joined by slashes.
   */
  public final Enumeration listRecordKeys() throws IOException, RecordStoreException {
    Vector keys = new Vector(recordStore.getNumRecords());
    StringBuffer buffer;
    RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
    while (records.hasNextElement()) {
      int recordID = records.nextRecordId();
      MapImage image = new MapImage(recordStore.getRecord(recordID));
      buffer = new StringBuffer();
      buffer.append(recordID).append('/');
      buffer.append(CoordinateUtils.formatDecimal(image.extent.minX, 2)).append('/');
      buffer.append(CoordinateUtils.formatDecimal(image.extent.minY, 2)).append('/');
      buffer.append(CoordinateUtils.formatDecimal(image.extent.maxX, 2)).append('/');
      buffer.append(CoordinateUtils.formatDecimal(image.extent.maxY, 2));
      keys.addElement(buffer.toString());
    }
    records.destroy();
    return keys.elements();
  }

  public final void deleteRecord(final int recordID) throws RecordStoreException {
    recordStore.deleteRecord(recordID);
  }

  /**
   * Deletes every record whose source equals source, or any source if it is null, and whose extent
   * lies wholly on one side of each non-null bound. Op 1 selects maxX below x or maxY below y, and
   * op 2 selects minX above x or minY above y. With a non-null bound, any other op value matches
   * nothing.
   */
  public final void deleteMatching(final String source, final int xOp, final Double x, final int yOp, final Double y) throws IOException, RecordStoreException {
    RecordEnumeration records = recordStore.enumerateRecords(new RecordFilter() {
      private String dataSource = source;
      private int opx = xOp, opy = yOp;
      private Double xBound = x, yBound = y;

      {
        System.out.println("dataSource=" + source + ", opx=" + xOp + ", x=" + x + ", opy=" + yOp + ", y=" + y);
      }

      public final boolean matches(final byte[] rawImage) {
        boolean match = false;
        try {
          MapImage img = new MapImage(rawImage);
          if (dataSource == null || img.dataSource.equals(dataSource)) {
            Envelope envelope = img.extent;
            if (xBound == null ||
                (xBound != null && ((opx == 1 && envelope.maxX < xBound) || (opx == 2 && envelope.minX > xBound)))) {
              if (yBound == null ||
                  (yBound != null && ((opy == 1 && envelope.maxY < yBound) || (opy == 2 && envelope.minY > yBound)))) {
                match = true;
              }
            }
          }
System.out.println(img + ": " + match);
        } catch (IOException e) { }

        return match;
      }
    }, null, false);
    while (records.hasNextElement()) {
      recordStore.deleteRecord(records.nextRecordId());
    }
    records.destroy();
  }

  /**
   * Removes records one by one; the store itself stays open.
   */
  public final void clearRecords() throws RecordStoreException {
    RecordEnumeration records = recordStore.enumerateRecords(null, null, false);
    while (records.hasNextElement()) {
      recordStore.deleteRecord(records.nextRecordId());
    }
    records.destroy();
  }

  /**
   * Each pending request runs exactly one fetch with its values, which are read under lock. A
   * request posted before the worker waits again is taken at once.
   */
  public final void run() {
    while (true) {
      synchronized (lock) {
        while (pendingListener == null) {
          try {
            lock.wait();
          } catch (InterruptedException e) { }
        }

        // busy stays true until the fetch ends, error or not, since fetchAndStore catches every
        // Exception itself.
        busy = true;
        fetchAndStore(pendingListener, pendingLatitude, pendingLongitude, pendingScale);
        pendingListener = null;
        busy = false;
      }
    }
  }

  private void fetchAndStore(final MapCanvas listener, final double latitude, final double longitude, final double mapScale) {
    try {
      // A new token is requested for each fetch.
      String token = tokenProvider.requestToken(userName, password);

      Envelope area = new Envelope();
      // Half-spans. With width 176, height 208 and mapScale 100, X gets the longitude span of 200
      // at the latitude, and Y gets the latitude span of 200 * 208 / 176 ≈ 236.4. This gives the
      // area the image's aspect ratio.
      double latDist = 2 * mapScale;
      double longDist = GeoDistance.longitudeSpan(latitude, latDist);
      area.minX = longitude - longDist;
      area.maxX = longitude + longDist;
      latDist = GeoDistance.latitudeSpan(latDist * imageSize.height / imageSize.width);
      area.minY = latitude - latDist;
      area.maxY = latitude + latDist;

      AreaQuery areaOpts = new AreaQuery();
      areaOpts.area = area;
      ScaleBarOptions scaleOpts = new ScaleBarOptions();
      scaleOpts.barUnits = distanceUnit;
      MapImageOptions imageOpts = new MapImageOptions();
      imageOpts.dataSource = dataSource;
      imageOpts.mapImageSize = imageSize;
      imageOpts.scaleBars = new ScaleBarOptions[] { scaleOpts };
System.out.println("minX=" + area.minX + ", minY=" + area.minY + ", maxX=" + area.maxX + ", maxY=" + area.maxY);
      MapImageInfo[] imageInfo;
      try {
        imageInfo = mapService.getMaps(new AreaQuery[] { areaOpts }, new MapImageOptions[] { imageOpts }, token);
      } catch (SoapException e) {
        // Faults starting with 1021: or 1022: get one retry with a fresh AuthService and token,
        // and the new AuthService stays in use for later fetches. A second failure goes to the
        // outer catch.
        if (e.fault.faultString != null && (e.fault.faultString.startsWith("1021:") || e.fault.faultString.startsWith("1022:"))) {
          tokenProvider = new AuthService();
          String newToken = tokenProvider.requestToken(userName, password);
          imageInfo = mapService.getMaps(new AreaQuery[] { areaOpts }, new MapImageOptions[] { imageOpts }, newToken);
        } else throw e;
      }
      // Only the first result is used, matching the single area sent.
      MapImageInfo info = imageInfo[0];
System.out.println("legendURL=" + info.legendUrl);
System.out.println("mapURL=" + info.mapUrl);

      // The stored extent is the area the service returns in mapArea, not the requested one, so
      // cache lookups test against the map's actual coverage.
      MapImage image = new MapImage(dataSource, info.mapArea.area, HttpDownloader.downloadBytes(info.mapUrl));
      byte[] mapData = image.toBytes();
      // The image is stored before the listener receives it; if storing fails, the listener is not
      // called.
      recordStore.addRecord(mapData, 0, mapData.length);
      listener.setMapData(image);
    } catch (Exception e) {
      // authentication or certificate errors disable further loading
      if (e instanceof SoapException) {
        SoapException soap = (SoapException)e;
        if (soap.fault.faultString != null &&
            (soap.fault.faultString.startsWith("1004:") ||
                soap.fault.faultString.startsWith("1005:") ||
                soap.fault.faultString.equals("Username and/or password not set"))) {
          loadingEnabled = false; // connection disabled
        }
      } else if (e instanceof CertificateException) {
        loadingEnabled = false; // connection disabled
      }

      // Every failure, whether or not it disables loading, is shown by the viewer.
      e.printStackTrace();
      viewer.showError(e.toString());
    }
  }
}
