/*
 * Keeps numbered string settings in a RecordStore. Record ID n holds the value whose default is
 * dflt[n], and record 1 holds a version string. The constructor opens the store, deletes and
 * recreates it when the stored version differs, and appends default records for IDs not yet
 * present. The typed getters and setters all go through getString and setString on those IDs. The
 * default table is static, so the last constructed instance sets the defaults every instance sees.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Verwaltet einfache Einstellungen in einem RecordStore mit Standardwerten.
 */
public class RecordSettings
{

/** Standard-Baudraten fuer den seriellen Port.
 */
public static final String[] BAUD_RATES = new String[]{
	"300", "1200", "2400", "4800", "9600", "19200", "38400",
	"57600", "115200"};

// Tabelle mit Defaultwerten
private static String[] defaults;

// Geoeffnete Tabelle
private RecordStore store;

public RecordSettings(String name, String ver, String[] dflt)
{
	defaults = dflt;

	try
	{
		// Vorhandenen Speicher oeffnen, bei anderer Version loeschen
		try
		{
			store = RecordStore.openRecordStore(name, false);
			// Reads record 1 from the store; if that record is absent, the default dflt[1] is
			// compared instead.
			String version = getString(1, false);
			if (!ver.equals(version))
			{
				store.closeRecordStore();
				store = null;
				RecordStore.deleteRecordStore(name);
			}
		}
		catch (RecordStoreNotFoundException e)
		{
			// wird unten angelegt
		}

		if (store == null)
		{
			store = RecordStore.openRecordStore(name, true);
		}

		// fehlende Eintraege mit Defaultwerten ergaenzen
		int start = store.getNumRecords()+1,
		end = defaults.length;
		// Record IDs start at 1 and grow by one per add, so adding from numRecords+1 keeps ID i
		// paired with defaults[i], and defaults[0] is never stored; with 3 existing records and 6
		// defaults, IDs 4 and 5 are added.
		for (int i = start; i < end; ++i)
		{
			String val = defaults[i];
			byte[] data = val.getBytes();
			store.addRecord(data, 0, data.length);
		}
	}
	catch (RecordStoreException e)
	{
		e.printStackTrace();
	}
}

// Schliesse den Speicher
public final void close()
{
	try
	{
		store.closeRecordStore();
		store = null;
	}
	catch (RecordStoreException e)
	{
		e.printStackTrace();
	}
}

public final double getDouble(int key, boolean dflt)
{
	String dbl_string = getString(key, dflt);
	double value;
	// These three strings are what String.valueOf writes for the special values in setDouble, so
	// they are matched before parsing.
	if (dbl_string.equals("NaN"))
		value = Double.NaN;
	else if (dbl_string.equals("Infinity"))
		value = Double.POSITIVE_INFINITY;
	else if (dbl_string.equals("-Infinity"))
		value = Double.NEGATIVE_INFINITY;
	else
		value = Double.parseDouble(getString(key, dflt));
	return value;
}

// Hole das Element <code>key</code> als integer
public final int getInt(int key, boolean dflt)
{
	return Integer.parseInt(getString(key, dflt));
}

// Hole das Element <code>key</code> als String
public final String getString(int key, boolean dflt)
{
	String value = defaults[key];
	// With dflt true the store is not read at all; a record with no data yields null rather than
	// the default.
	if (!dflt)
	{
		try
		{
			byte[] data = store.getRecord(key);
			value = data != null ? new String(data) : null;
		}
		catch (InvalidRecordIDException e)
		{
			// Standardwert behalten
		}
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
	}
	return value;
}

public final void setDouble(int key, double v)
{
	setString(key, String.valueOf(v));
}

// Setze <code>key</code> zu <code>value</code>
public final void setInt(int key, int v)
{
	setString(key, String.valueOf(v));
}

public final void setString(int key, String v)
{
	try
	{
		byte[] data = v.getBytes();
		// setRecord only replaces an existing ID, so an ID beyond the stored records throws, and
		// that is printed and ignored.
		store.setRecord(key, data, 0, data.length);
	}
	catch (RecordStoreException e)
	{
		e.printStackTrace();
	}
}


// Bestimmt die Verbindungsart: Location-API, Bluetooth, serieller Port oder keine
public static String connectionType()
{
	final String type;
	// Checked in this order: the location API unless the second property is present, then
	// Bluetooth, then the first serial port as comm:<name>, and otherwise none.
	if (DeviceDetector.hasSystemProperty("microedition.location.version")
		&& System.getProperty("com.siemens.mp.mcc") == null)
		type = "loc";
	else if (DeviceDetector.hasBluetooth())
		type = "btspp";
	else
	{
		final Enumeration commPorts;
		if ((commPorts = DeviceDetector.getCommPorts()).hasMoreElements())
			type = new StringBuffer().append("comm:").append( // erster Comm-Port
				(String) commPorts.nextElement()) .toString();
		else
			type = "none";
	}
	return type;
}

} // RecordSettings class
