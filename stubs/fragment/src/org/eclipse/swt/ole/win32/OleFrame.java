/*
 * Stand-in for Windows SWT's org.eclipse.swt.ole.win32.OleFrame on Linux: the composite that holds
 * the control site; the plug-in gives it a FillLayout so the site, and the browser in it, fill it.
 */
package org.eclipse.swt.ole.win32;

import org.eclipse.swt.widgets.Composite;

public final class OleFrame extends Composite {
	public OleFrame(Composite parent, int style) {
		super(parent, style);
	}
}
