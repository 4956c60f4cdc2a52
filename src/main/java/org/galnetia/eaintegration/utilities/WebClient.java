/*
 * Fetches text pages from an HTTP server on localhost through one lazily created shared instance,
 * whose port must be set with setPort before use. Until then port is -1, so getResultAfterDownload
 * returns null and the URL helpers return "about:blank".
 */
package org.galnetia.eaintegration.utilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URL;

import org.galnetia.eaintegration.Utils;

public class WebClient {
	private int port = -1;
	private static WebClient client;
	public boolean showxml;
	InetAddress wwwHost;
	DataInputStream dataInputStream;
	PrintStream outputStream;

	public static WebClient getClent() {
		if (client == null) {
			client = new WebClient();
		}

		return client;
	}

	private WebClient() {
	};

	/**
	 * Set port
	 * @param port
	 */
	public void setPort(int port) {
		// Writes through the shared instance, so every caller of getClent() sees the new port.
		client.port = port;
	}

	/**
	 * get the page content.
	 * 
	 * @param urlFile path below the local server root
	 * @return the page content, or null on failure
	 */
	public String getResultAfterDownload(String urlFile) {
		URL url;
		InputStreamReader isreader;
		BufferedReader in = null;
		int ch;
		String host = "http://localhost:" + port + "/";
		StringBuffer resultBuffer = new StringBuffer();

		// A negative port means not configured; zero still passes this check, although the static
		// URL helpers require a port above zero.
		if (port < 0) {
			return null;
		}

		try {
			url = new URL(host + urlFile);
			isreader = new InputStreamReader(url.openStream(), "UTF-8");
			in = new BufferedReader(isreader);

			// Reads one character at a time, decoded as UTF-8, until the end of the stream.
			while ((ch = in.read()) > -1) {
				resultBuffer.append((char) ch);
			}

			in.close();

			return resultBuffer.toString();

		} catch (Exception ex) {
			// Failures are only logged; the method then falls through to return null.
			Utils.Log("Error 2200 " + ex.getMessage());

		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}

		return null;

	}
	
	public int getPort() {
		return client.port;
	}
	
	public static String getDefaultIndexUrl() {
		if (getClent().getPort() > 0) {
			return "http://localhost:" + getClent().getPort() + "/File=Index.html";
		}

		return "about:blank";
	}
	
	public static String getRegistryUrl() {
		if (getClent().getPort() > 0) {
			return "http://localhost:" + getClent().getPort() + "/Registry.html";
		}
		
		return "about:blank";
	}
	

}
