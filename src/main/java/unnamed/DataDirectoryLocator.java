/*
 * Finds or creates a directory named "Data inbox" and caches its path in static fields, so the
 * search runs once for the whole process. Candidate parents are taken first from the file system
 * roots, then from the fileconn directory properties that are set, and last from fixed default
 * paths. A first pass looks for an existing inbox under each candidate. A second pass tries to
 * create it in the same order. If both passes fail, null is cached and returned from then on.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class DataDirectoryLocator extends DeviceDetector {

	private static final String[] dirPropertyNames = {
			"fileconn.dir.photos",
			"fileconn.dir.videos",
			"fileconn.dir.tones",
			"fileconn.dir.private" };
	
	private static final String[] defaultDirPaths = {
			"c:/other/",
			"c:/pictures/",
			"c:/sounds/",
			"c:/videos/" };

	private static String dataDirectory;
	private static boolean dataDirectoryFound;

	public final synchronized String getDataDirectory() {
		if (!dataDirectoryFound) {

			// get device's file system roots
			Vector dirs = new Vector();
			Enumeration fsEnum = FileSystemRegistry.listRoots();
			while (fsEnum.hasMoreElements()) {
				// Inserting at the front reverses the listed order of the roots; for example,
				// roots A then B are checked as B, A.
				dirs.insertElementAt(fsEnum.nextElement(), 0);
			}

			// check specified directory properties
			for (int i = 0; i < dirPropertyNames.length; i++) {
				String dir = System.getProperty(dirPropertyNames[i]);
				if (dir != null) {
					if (dir.startsWith("file:///")) {
						// The 8-character URL prefix is removed so that every entry is a bare
						// path, which gets the prefix again when it is opened.
						dir = dir.substring(8);
					}
					dirs.addElement(dir);
				}
			}
			
			// add some default directories as an almost desperate attempt
			for (int i = 0; i < defaultDirPaths.length; i++) {
				dirs.addElement(defaultDirPaths[i]);
			}
			
			// check if one of the directories already contains the data inbox
			for (Enumeration dirEnum = dirs.elements(); dataDirectory == null && dirEnum.hasMoreElements();) {
				String testDirPath = ((String) dirEnum.nextElement()) + "Data inbox";
				System.out.println("Checking " + testDirPath);

				try {
					FileConnection dirCon = (FileConnection) Connector.open("file:///" + testDirPath + "/", Connector.READ);
					if (dirCon.isDirectory()) {
						dataDirectory = testDirPath;
					}
					dirCon.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// create the data inbox directory as the first settable directory
			for (Enumeration dirEnum = dirs.elements(); dataDirectory == null && dirEnum.hasMoreElements();) {
				String createDirPath = ((String) dirEnum.nextElement()) + "Data inbox";
				System.out.println("Creating " + createDirPath);

				try {
					// The first candidate where mkdir succeeds becomes the result; candidates that
					// fail are logged and skipped.
					FileConnection dirCon = (FileConnection) Connector.open("file:///" + createDirPath + "/", Connector.WRITE);
					try {
						dirCon.mkdir();
						dataDirectory = createDirPath;
					} finally {
						dirCon.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This is set even when no directory was found, so later calls return null without
			// searching again.
			dataDirectoryFound = true;
		}

		return dataDirectory;
	}
}
