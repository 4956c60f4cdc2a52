/*
 * Mutable holder pairing a file path with two flags, all set by the constructor and changeable
 * later through setters.
 */
package org.galnetia.eaintegration.views.internal;

public class AttachedFileObject {
	private String filePath;
	private boolean openAsDefault;
	private boolean newModel;

	/**
	 * fName becomes filePath and isDef becomes openAsDefault.
	 */
	public AttachedFileObject(String fName, boolean isDef, boolean newModel) {
		this.filePath = fName;
		this.openAsDefault = isDef;
		this.newModel = newModel;
	}

	public boolean isNewModel() {
		return newModel;
	}

	public void setNewModel(boolean newModel) {
		this.newModel = newModel;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String fileName) {
		this.filePath = fileName;
	}

	public boolean isOpenAsDefault() {
		return openAsDefault;
	}

	public void setOpenAsDefault(boolean openAsDefault) {
		this.openAsDefault = openAsDefault;
	}

}
