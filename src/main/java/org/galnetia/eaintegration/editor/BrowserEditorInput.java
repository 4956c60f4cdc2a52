package org.galnetia.eaintegration.editor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The one input the browser editor is opened with. Being a single shared instance, it also finds
 * that editor again: page.findEditor(getInstance()). It is not persisted, so the editor is not
 * restored in a later session.
 */
public class BrowserEditorInput implements IEditorInput {
	private static final BrowserEditorInput instance = new BrowserEditorInput();

	private BrowserEditorInput() {
	}

	public static BrowserEditorInput getInstance() {
		return instance;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return "EA Browser";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return getName();
	}

	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}
}
