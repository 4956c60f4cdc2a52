package org.galnetia.eaintegration.views;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.galnetia.eaintegration.Utils;
import org.galnetia.eaintegration.utilities.GeneralUtilities;
import org.galnetia.eaintegration.utilities.Information;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the recently opened model files (newest first, at most RECENT_FILES_LIST_MAX) and the
 * open-default flag in recentfiles.xml in the data folder, so both last between IDE runs, e.g.
 * <GalnetiaSystems><OpenDefault>true</OpenDefault><File>/m/a.eap</File></GalnetiaSystems>.
 */
public class RecentOpenedManager {

	private static String getFileName() {
		return Information.APP_DATA_FOLDER + "recentfiles.xml";
	}

	/**
	 * The document element of the file, or null when there is no file or it cannot be read.
	 */
	private static Element readFile() {
		if (!new File(getFileName()).isFile())
			return null;
		String xmlString = GeneralUtilities.readEncodeStringFromFile(getFileName());
		if (TreeUtils.isXMLString(xmlString) != 1)
			return null;
		return TreeUtils.getRootFromXMLFileText(xmlString);
	}

	/**
	 * Never null; an empty list when nothing is stored.
	 */
	public static ArrayList<String> getRecentFiles() {
		ArrayList<String> files = new ArrayList<String>();
		try {
			Element root = readFile();
			if (root == null)
				return files;
			NodeList list = root.getElementsByTagName("File");
			for (int i = 0; i < list.getLength() && files.size() < Information.RECENT_FILES_LIST_MAX; i++) {
				String path = list.item(i).getTextContent();
				if (GeneralUtilities.isNotNullorBlank(path))
					files.add(path);
			}
		} catch (Exception e) {
			Utils.Log("Error 800 " + e.getMessage());
		}
		return files;
	}

	/**
	 * False when nothing is stored.
	 */
	public static boolean isOpenDefaultFile() {
		try {
			Element root = readFile();
			if (root == null)
				return false;
			NodeList list = root.getElementsByTagName("OpenDefault");
			return list.getLength() > 0 && list.item(0).getTextContent().equalsIgnoreCase("true");
		} catch (Exception e) {
			Utils.Log("Error 801 " + e.getMessage());
			return false;
		}
	}

	/**
	 * Puts the path first; an earlier entry of the same path is removed and the oldest entries
	 * beyond the maximum are dropped. A null or empty path is ignored.
	 */
	public static void wrtiteRecentOpenFileList(String path) {
		if (!GeneralUtilities.isNotNullorBlank(path))
			return;
		ArrayList<String> files = getRecentFiles();
		files.remove(path);
		files.add(0, path);
		while (files.size() > Information.RECENT_FILES_LIST_MAX)
			files.remove(files.size() - 1);
		writeFile(files, isOpenDefaultFile());
	}

	public static void writeOpenDefaultEaModel(boolean openDefault) {
		writeFile(getRecentFiles(), openDefault);
	}

	private static void writeFile(ArrayList<String> files, boolean openDefault) {
		try {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GalnetiaSystems>");
			sb.append("<OpenDefault>").append(openDefault).append("</OpenDefault>");
			for (int i = 0; i < files.size(); i++) {
				sb.append("<File>").append(files.get(i).replace("&", "&amp;").replace("<", "&lt;")).append("</File>");
			}
			sb.append("</GalnetiaSystems>");
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(getFileName()), "UTF-8");
			out.write(sb.toString());
			out.close();
		} catch (Exception e) {
			Utils.Log("Error 802 " + e.getMessage());
		}
	}
}
