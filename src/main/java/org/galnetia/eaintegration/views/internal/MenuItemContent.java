package org.galnetia.eaintegration.views.internal;

/**
 * One popup menu entry: text (null for a separator), accelerator character, key of the parent
 * entry (null at top level), menu image ID (-1 for none) and the entry's own unique key.
 */
public class MenuItemContent {
	private String text;
	private String acc;
	private String parentKey;
	private int imageID;
	private String key;

	public MenuItemContent(String text, String acc, String parentKey, int imageID, String key) {
		this.text = text;
		this.acc = acc;
		this.parentKey = parentKey;
		this.imageID = imageID;
		this.key = key;
	}

	public String getText() {
		return text;
	}

	public String getAcc() {
		return acc;
	}

	public String getParentKey() {
		return parentKey;
	}

	public int getImageID() {
		return imageID;
	}

	public String getKey() {
		return key;
	}
}
