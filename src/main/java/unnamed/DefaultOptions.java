package unnamed;

/**
 * The default option values.
 */
public final class DefaultOptions extends RecordSettings {

    /**
     * The available ArcWeb data sources.
     */
    public static final String[] services = { "ArcWeb:AND.Roads.World",
            "ArcWeb:AND.Satellite.World",
            "ArcWeb:Census.Streets.US",
            "ArcWeb:ESRI.Basemap.World",
            "ArcWeb:ESRI.DemographicsByCounty.US",
            "ArcWeb:ESRI.DemographicsByState.US",
            "ArcWeb:ESRI.DemographicsByTract.US",
            "ArcWeb:ESRI.DemographicsByZipCode.US",
            "ArcWeb:GlobeXplorer.DOQQ.US",
            "ArcWeb:NGS.Topo.US",
            "ArcWeb:TA.Streets.EU",
            "ArcWeb:TA.Streets.NA",
            "ArcWeb:TA.Streets.US"
    };

    /**
     * Defaults are positional and evaluated once, when the class is initialized. 1000 * 60 * 60 *
     * 72 = 259,200,000 ms is computed in int, which it fits, before it is added to the long time.
     */
    private static final String[] defaults2 = {
            null,
            "1.6.0",
            RecordSettings.connectionType(),
            "",
            "50",
            Long.toString(System.currentTimeMillis() + 1000 * 60 * 60 * 72), // 72 hours from now
            "0",
            "",
            "ArcWeb:TA.Streets.EU",
            "km/h",
            "0",
            "48.0",
            "100.",
            String.valueOf(1),
            "NaN",
            "NaN",
            DeviceDetector.getInstance().getDataDirectory() != null ? DeviceDetector.getInstance().getDataDirectory() + "/nmea.log" : "", // NMEA log file
            "",
            "%",
            String.valueOf(2),
            String.valueOf(1)
    };

    /**
     * Creates the "Options" store with its default values.
     */
    public DefaultOptions() {
        // Hands the store name, its version and the positional defaults to RecordSettings.
        super("Options", "1.6.0", defaults2);
    }

}
